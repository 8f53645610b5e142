package ai.velteren.hrv;

/**
 * Holder of the compiled bitcode of the yuv2rotated_rgb_rppg RenderScript kernel that
 * ScriptC_yuv2rotated_rgb_rppg loads. The kernel's .rs source is not in the tree, so no bitcode
 * can be built and both arrays are empty: creating the ScriptC fails with RSRuntimeException.
 * Nothing in the SDK creates it; the conversion runs in ai.velteren.hrv.scripts instead.
 */
class yuv2rotated_rgb_rppgBitCode {

    private static final byte[] BITCODE_32 = new byte[0];
    private static final byte[] BITCODE_64 = new byte[0];

    static byte[] getBitCode32() {
        return BITCODE_32;
    }

    static byte[] getBitCode64() {
        return BITCODE_64;
    }
}
