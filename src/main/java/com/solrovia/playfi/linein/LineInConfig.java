package com.solrovia.playfi.linein;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The line-in choices saved for one source speaker (as JSON, under the speaker's id): the mode,
 * the chosen input, the inputs the speaker offers, and the speakers that play it.
 */
public class LineInConfig {

    /** Upper-case module models whose line-in works only in the legacy (music) mode. */
    public static final Set<String> sOnlyLegacyModeSupportedLineInOutDevice = Collections.unmodifiableSet(new HashSet<String>());

    private final String deviceId;
    private LineInModeEnum lineInMode;
    private String inputSource;
    private List<String> inputSourceList = new ArrayList<>();
    private List<String> outputDeviceIdList = new ArrayList<>();

    public LineInConfig(String deviceId) {
        this.deviceId = deviceId;
    }


    public LineInModeEnum getLineInModeEnum() {
        return lineInMode;
    }

    public void setLineInMode(LineInModeEnum lineInMode) {
        this.lineInMode = lineInMode;
    }

    public String getInputSource() {
        return inputSource;
    }

    public void setInputSource(String inputSource) {
        this.inputSource = inputSource;
    }

    public List<String> getInputSourceList() {
        return inputSourceList;
    }

    public void setInputSourceList(List<String> inputSourceList) {
        this.inputSourceList = new ArrayList<>(inputSourceList);
    }

    public List<String> getOutputDeviceIdList() {
        return outputDeviceIdList;
    }

    public void addOutputDevice(String deviceId) {
        outputDeviceIdList.add(deviceId);
    }
}
