package com.custom;

/**
 * Owner of PixelBinningRestartListener in another version; nothing in this one has a place for it.
 */
class PixelBinning {
}
