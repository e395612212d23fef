package com.vivo.vcodeimpl.event.exception;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * The crash records waiting to be reported, as stored in the exception cache file.
 */
@Keep
public class ExceptionEventInfos {
    private List<ExceptionEventInfo> infoList = new ArrayList<>();

    public List<ExceptionEventInfo> getInfoList() {
        return infoList;
    }
}
