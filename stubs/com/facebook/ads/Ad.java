// Stands in for Facebook's ad type (com.facebook.ads.Ad), which no registry serves here. The app only receives
// it in listener callbacks.
package com.facebook.ads;

/**
 * Unlike the library interface, it declares no methods.
 */
public interface Ad {
}
