/*
 * Runs the MOSendModules.js script as a repeating interval service.
 */
package com.torveRix.MyModules;

import ti.modules.titanium.android.TiJSIntervalService;

public final class MOSendModulesService extends TiJSIntervalService {
  public MOSendModulesService() {
    super("MOSendModules.js");
  }
}
