/*
 * Click handler that calls FixBSG.onRestart on every tap, whichever view was clicked.
 */
package com.custom;

import android.view.View;

import com.FixBSG;

class PixelBinningRestartListener implements View.OnClickListener {
    final PixelBinning owner;

    PixelBinningRestartListener(PixelBinning owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        FixBSG.onRestart();
    }
}
