// Stands in for android.support.v8.renderscript.RenderScript of the RenderScript support library,
// which no registry serves. The context only ties allocations and scripts together here.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    private RenderScript() {
    }

    /**
     * Ignores ctx and starts no native context, unlike the library.
     */
    public static RenderScript create(Context ctx) {
        return new RenderScript();
    }

    public void destroy() {
    }
}
