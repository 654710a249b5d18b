// Stands in for android.support.v8.renderscript.ScriptC of the RenderScript support library,
// which no registry serves. The bitcode is not run here (see Script).
package android.support.v8.renderscript;

public class ScriptC extends Script {
    /**
     * Drops every argument; the library loads the given bitcode.
     */
    protected ScriptC(RenderScript rs, String resName, byte[] bitcode32, byte[] bitcode64) {
    }
}
