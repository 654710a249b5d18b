// Stands in for android.support.v8.renderscript.BaseObj of the RenderScript support library,
// which no registry serves.
package android.support.v8.renderscript;

public class BaseObj {
    /**
     * Frees nothing here; in the library it releases the native object.
     */
    public void destroy() {
    }
}
