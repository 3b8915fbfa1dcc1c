/*
 * Maps a pack version number to the head length of its pack format. It also builds HailPack
 * instances, either from version and encoding fields or from a version and a Data payload.
 */
package com.calviren.tccore.modules.imclient.impls.data;

public class PackVersioning {

    public static int getHeadLength(int version) {
        // Only version 1 (the Hail pack format) has a known head length.
        switch (version) {
            case 1:
                return HailPack.getPackHeadLength();
            default:
                return -1;
        }
    }

    public static Pack get(Byte version, Byte encode, Short encodeVersion) {
        HailPack pack = new HailPack();
        pack.setVersion(version);
        pack.setEncode(encode);
        pack.setEncodeVersion(encodeVersion);
        return pack;
    }

    /**
     * Only the version and the payload are set; encode and encode version stay at whatever
     * HailPack defaults to.
     */
    public static Pack get(Byte version, Data data) {
        HailPack pack = new HailPack();
        pack.setVersion(version);
        pack.setData(data);
        return pack;
    }
}
