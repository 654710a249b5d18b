// Stands in for android.support.v8.renderscript.Element of the RenderScript support library,
// which no registry serves. Only the element kinds the scripts ask for.
package android.support.v8.renderscript;

public class Element {
    private Element() {
    }

    /**
     * Each call makes a new Element, where the library caches one per context.
     */
    public static Element ALLOCATION(RenderScript rs) {
        return new Element();
    }

    public static Element SCRIPT(RenderScript rs) {
        return new Element();
    }

    public static Element U8_4(RenderScript rs) {
        return new Element();
    }

    public static Element F32(RenderScript rs) {
        return new Element();
    }
}
