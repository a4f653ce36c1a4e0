/*
 * Maps each Float reading into one of four stepped levels and writes it as the first amplitude and
 * frequency of the audio visualization. stop() asks the handler to calm down and stop rendering,
 * and ignores any exception.
 */
package com.ixsalin.clinisys.comptesrendu.audioRecorder.lib;

import com.cleveroad.audiovisualization.DbmHandler;

@SuppressWarnings("WeakerAccess")
public class VisualizerHandler extends DbmHandler<Float> {

    @Override
    protected void onDataReceivedImpl(Float data, int amountLimit,
                                      float[] amplitudes, float[] frequencies) {


        // For example, 65 becomes 0.65, which falls in (0.6, 0.7] and is drawn as 0.60.
        Float newData = data / 100;

        if (newData <= 0.5) {
            newData = 0f;

        } else if (newData > 0.5 && newData <= 0.6) {
            newData = 0.20f;

        } else if (newData > 0.6 && newData <= 0.7) {
            newData = 0.60f;

        } else if (newData > 0.7) {
            newData = 1f;

        }

        try {

            amplitudes[0] = newData;
            frequencies[0] = newData;

        } catch (Exception e) {

        }
    }

    public void stop() {
        try {
            calmDownAndStopRendering();

        } catch (Exception e) {

        }
    }
}
