package ai.velteren.hrv;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

/**
 * Binds the script named in __rs_resource_name. It sets the plane geometry and plane inputs, then
 * launches one of four kernels, one per rotation in degrees. Each kernel writes into a U8_4 output
 * allocation.
 */
public class ScriptC_yuv2rotated_rgb_rppg extends ScriptC {
  private static final String __rs_resource_name = "yuv2rotated_rgb_rppg";
  // Constructor
  public  ScriptC_yuv2rotated_rgb_rppg(RenderScript rs) {
    // Both 32-bit and 64-bit bitcode are supplied, and the runtime loads the one matching the
    // device.
    super(rs,
          __rs_resource_name,
          yuv2rotated_rgb_rppgBitCode.getBitCode32(),
          yuv2rotated_rgb_rppgBitCode.getBitCode64());
    // Only the U8_4 element is kept; it is used to check output allocations before launch.
    Element.U32(rs);
    Element.ALLOCATION(rs);
    __U8_4 = Element.U8_4(rs);
    
  }

  private Element __U8_4;

  // reused by every setter of a 32-bit variable
  private FieldPacker fieldPacker;

  /**
   * Each index names a global in the script for setVar. Indices 0–3 are the 32-bit scalars and 4–6
   * are the plane allocations.
   */
  private final static int mExportVarIdx_width = 0;

  private long mExportVar_width;

  private final static int mExportVarIdx_height = 1;

  private long mExportVar_height;

  private final static int mExportVarIdx_uvPixelStride = 2;

  private long mExportVar_uvPixelStride;

  private final static int mExportVarIdx_uvRowStride = 3;

  private long mExportVar_uvRowStride;

  private final static int mExportVarIdx_ypsIn = 4;

  private Allocation mExportVar_ypsIn;

  private final static int mExportVarIdx_uIn = 5;

  private Allocation mExportVar_uIn;

  private final static int mExportVarIdx_vIn = 6;

  private Allocation mExportVar_vIn;

  /**
   * These function indices are shared by the forEach launches and the KernelIDs below.
   */
  private final static int mExportFuncIdx_doConvert_0 = 1;

  private final static int mExportFuncIdx_doConvert_90 = 2;

  private final static int mExportFuncIdx_doConvert_180 = 3;

  private final static int mExportFuncIdx_doConvert_270 = 4;

  public long get_width() {
    return mExportVar_width;
  }

  /**
   * Synchronized because every scalar setter resets and refills the one shared fieldPacker.
   * Overlapping setters could otherwise send each other's values.
   */
  public synchronized void set_width(long v) {
    if (fieldPacker != null) {
      fieldPacker.reset();
    } else {
      fieldPacker = new FieldPacker(4);
    }
    // The global is unsigned 32-bit, so v must lie within 0..4294967295.
    fieldPacker.addU32(v);
    setVar(mExportVarIdx_width, fieldPacker);
    // The Java copy changes only after setVar succeeds. The getter returns this copy and never
    // reads from the script.
    mExportVar_width = v;
  }

  public long get_height() {
    return mExportVar_height;
  }

  public synchronized void set_height(long v) {
    if (fieldPacker != null) {
      fieldPacker.reset();
    } else {
      fieldPacker = new FieldPacker(4);
    }
    fieldPacker.addU32(v);
    setVar(mExportVarIdx_height, fieldPacker);
    mExportVar_height = v;
  }

  public long get_uvPixelStride() {
    return mExportVar_uvPixelStride;
  }

  public synchronized void set_uvPixelStride(long v) {
    if (fieldPacker != null) {
      fieldPacker.reset();
    } else {
      fieldPacker = new FieldPacker(4);
    }
    fieldPacker.addU32(v);
    setVar(mExportVarIdx_uvPixelStride, fieldPacker);
    mExportVar_uvPixelStride = v;
  }

  public long get_uvRowStride() {
    return mExportVar_uvRowStride;
  }

  public synchronized void set_uvRowStride(long v) {
    if (fieldPacker != null) {
      fieldPacker.reset();
    } else {
      fieldPacker = new FieldPacker(4);
    }
    fieldPacker.addU32(v);
    setVar(mExportVarIdx_uvRowStride, fieldPacker);
    mExportVar_uvRowStride = v;
  }

  public Allocation get_ypsIn() {
    return mExportVar_ypsIn;
  }

  /**
   * An allocation is bound by reference without packing, so the shared fieldPacker is not
   * involved.
   */
  public synchronized void set_ypsIn(Allocation v) {
    setVar(mExportVarIdx_ypsIn, v);
    mExportVar_ypsIn = v;
  }

  public Allocation get_uIn() {
    return mExportVar_uIn;
  }

  public synchronized void set_uIn(Allocation v) {
    setVar(mExportVarIdx_uIn, v);
    mExportVar_uIn = v;
  }

  public Allocation get_vIn() {
    return mExportVar_vIn;
  }

  public synchronized void set_vIn(Allocation v) {
    setVar(mExportVarIdx_vIn, v);
    mExportVar_vIn = v;
  }

  /**
   * Null launch options cover the whole output allocation.
   */
  public void forEach_doConvert_0(Allocation aout) {
    forEach_doConvert_0(aout, null);
  }

  /**
   * The output element must be compatible with U8_4, four unsigned bytes per cell. Otherwise the
   * call throws before anything runs.
   */
  public void forEach_doConvert_0(Allocation aout, Script.LaunchOptions sc) {
    if (!aout.getType().getElement().isCompatible(__U8_4)) {
      throw new RSRuntimeException("Type mismatch with U8_4!");
    }
    // No input allocation is given. The planes reach the kernel only through ypsIn, uIn and vIn,
    // so those and the sizes and strides must be set first.
    forEach(mExportFuncIdx_doConvert_0, (Allocation) null, aout, (FieldPacker) null, sc);
  }

  public void forEach_doConvert_90(Allocation aout) {
    forEach_doConvert_90(aout, null);
  }

  /**
   * Same check and launch as the 0-degree variant, using the 90-degree kernel.
   */
  public void forEach_doConvert_90(Allocation aout, Script.LaunchOptions sc) {
    if (!aout.getType().getElement().isCompatible(__U8_4)) {
      throw new RSRuntimeException("Type mismatch with U8_4!");
    }
    forEach(mExportFuncIdx_doConvert_90, (Allocation) null, aout, (FieldPacker) null, sc);
  }

  public void forEach_doConvert_180(Allocation aout) {
    forEach_doConvert_180(aout, null);
  }

  /**
   * Same check and launch as the 0-degree variant, using the 180-degree kernel.
   */
  public void forEach_doConvert_180(Allocation aout, Script.LaunchOptions sc) {
    if (!aout.getType().getElement().isCompatible(__U8_4)) {
      throw new RSRuntimeException("Type mismatch with U8_4!");
    }
    forEach(mExportFuncIdx_doConvert_180, (Allocation) null, aout, (FieldPacker) null, sc);
  }

  public void forEach_doConvert_270(Allocation aout) {
    forEach_doConvert_270(aout, null);
  }

  /**
   * Same check and launch as the 0-degree variant, using the 270-degree kernel.
   */
  public void forEach_doConvert_270(Allocation aout, Script.LaunchOptions sc) {
    if (!aout.getType().getElement().isCompatible(__U8_4)) {
      throw new RSRuntimeException("Type mismatch with U8_4!");
    }
    forEach(mExportFuncIdx_doConvert_270, (Allocation) null, aout, (FieldPacker) null, sc);
  }

  /**
   * Kernel IDs let these kernels be placed in a ScriptGroup. They use the same function indices as
   * the forEach calls.
   */
  public KernelID getKernelID_doConvert_0() {
    return createKernelID(mExportFuncIdx_doConvert_0, 58, null, null);
  }

  public KernelID getKernelID_doConvert_90() {
    return createKernelID(mExportFuncIdx_doConvert_90, 58, null, null);
  }

  public KernelID getKernelID_doConvert_180() {
    return createKernelID(mExportFuncIdx_doConvert_180, 58, null, null);
  }

  public KernelID getKernelID_doConvert_270() {
    return createKernelID(mExportFuncIdx_doConvert_270, 58, null, null);
  }

  /**
   * These literals repeat the mExportVarIdx values and must change with them.
   */
  public FieldID getFieldID_width() {
    return createFieldID(0, null);
  }

  public FieldID getFieldID_height() {
    return createFieldID(1, null);
  }

  public FieldID getFieldID_uvPixelStride() {
    return createFieldID(2, null);
  }

  public FieldID getFieldID_uvRowStride() {
    return createFieldID(3, null);
  }

  public FieldID getFieldID_ypsIn() {
    return createFieldID(4, null);
  }

  public FieldID getFieldID_uIn() {
    return createFieldID(5, null);
  }

  public FieldID getFieldID_vIn() {
    return createFieldID(6, null);
  }

}
