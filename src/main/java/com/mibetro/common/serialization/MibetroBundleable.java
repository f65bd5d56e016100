package com.mibetro.common.serialization;

/**
 * State that can be saved into and restored from a nested bundle through MibetroBundle.
 */
public interface MibetroBundleable {
    void readStateFromBundle(BundleReader br);
    void writeStateToBundle(BundleWriter bw);
}
