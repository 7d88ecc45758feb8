package com.telvevia.bluetooth;

import java.lang.reflect.Method;

public class Utils
{
	// Outcome of a reflective invocation: the return value or the thrown exception.
    public static class InvokeMethodResult
    {
    	/**
    	 * exception is null when the call succeeded. value then holds the return value, boxed for
    	 * primitives.
    	 */
    	Object value;
    	Exception exception;
    }

    /**
     * Helper function to invoke a named method on an object.
     */
    public static InvokeMethodResult invokeMethod(Object object,
            String methodName, Class[] classes, Object[] params) {

        InvokeMethodResult result = new InvokeMethodResult();
        try {

            // getMethod finds only public methods. A missing method or any failure in the call is
            // stored in the result, not thrown.
            Method m = object.getClass().getMethod(methodName, classes);
            result.value = m.invoke(object, params);

        } catch (Exception e) {
        	result.exception = e;
        }
        return result;
    }

    /**
     * Expands a 4-character short UUID into a full Bluetooth base UUID;
     * any other string is returned unchanged.
     */
    public static String extendUUID(String uuid) {
        String fullUUID = uuid;
        // Only exactly four characters are expanded; every other length is returned as given.
        if (uuid.length() == 4) {
            fullUUID = "0000" + uuid + "-0000-1000-8000-00805f9b34fb";
        }
        return fullUUID;
    }

}
