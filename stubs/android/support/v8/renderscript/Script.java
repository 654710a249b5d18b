// Stands in for android.support.v8.renderscript.Script of the RenderScript support library,
// which no registry serves. No kernel runs off the device: an invoke passes the input allocation
// (global 0) through to the output allocation (global 1), as both app scripts order them.
package android.support.v8.renderscript;

import java.util.HashMap;
import java.util.Map;

public class Script extends BaseObj {
    private final Map<Integer, Object> vars = new HashMap<Integer, Object>();

    Script() {
    }

    protected void setVar(int index, BaseObj o) {
        vars.put(index, o);
    }

    /**
     * Only records the value, where the library passes it to the script at once.
     */
    protected void setVar(int index, float v) {
        vars.put(index, v);
    }

    protected void invoke(int slot) {
        ((Allocation) vars.get(1)).bitmap = ((Allocation) vars.get(0)).bitmap;
    }
}
