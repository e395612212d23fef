package com.vivo.vcode.interf.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers which apps and event ids the module configs permit.
 */
public interface IModuleConfig {
    List<String> getPermittedApps();

    ArrayList<String> getPermittedEventIds(String moduleId);

    boolean hasUpdatedConfigOrIllegal(String moduleId);
}
