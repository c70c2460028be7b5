package com.solrovia.playfi.workswithalexa.setup;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The Alexa cloud stages that the connected-speaker setup can register with; the first is the
 * one used without debug options.
 */
public final class DebugStageOptions {

    public static final List<String> stageOptions = Collections.unmodifiableList(Arrays.asList(
            "prod", "beta", "gamma"));

    private DebugStageOptions() {
    }
}
