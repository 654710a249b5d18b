/*
 * A FileProvider subclass with no added behaviour.
 */
package com.miriren.labs.photo.cartoonsketch;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {}
