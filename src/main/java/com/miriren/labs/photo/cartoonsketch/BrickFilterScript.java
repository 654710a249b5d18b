/*
 * Wraps the compiled RenderScript script "brickfilter", loaded from 32- and 64-bit bitcode, so
 * Java code can bind its globals and start it. The three setters write script slots 0 to 2 and
 * keep a Java reference to whatever they bound, and runBrickFilter calls exported function 0.
 * These slot and function numbers must match the order in which the compiled script exports its
 * globals and functions.
 */
package com.miriren.labs.photo.cartoonsketch;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;

public class BrickFilterScript extends ScriptC {
	private Element allocationElement;
	private Element scriptElement;
	private Element pixelElement;
	
	private Allocation inputAllocation;
	private Allocation outputAllocation;
	
	private Script scriptRef;
	
	
	public BrickFilterScript( RenderScript RS){
		super( RS, "brickfilter", BrickFilterBitCode.getBitCode32(), BrickFilterBitCode.getBitCode64());
		
		allocationElement = Element.ALLOCATION(RS);
		scriptElement = Element.SCRIPT(RS);
		pixelElement = Element.U8_4(RS);
	}
	
	public synchronized void setInputAllocation(Allocation alloc){
		setVar(0, alloc);
		inputAllocation = alloc;
	}
	
	public synchronized void setOutputAllocation(Allocation alloc){
		setVar(1, alloc);
		outputAllocation = alloc;
	}
	
	public synchronized void setScript(Script scrpt){
		setVar(2, scrpt);
		scriptRef = scrpt;
	}
	
	public void runBrickFilter(){
		invoke(0);
	}
}
