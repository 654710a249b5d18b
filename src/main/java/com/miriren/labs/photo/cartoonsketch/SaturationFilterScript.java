/*
 * Wraps the compiled RenderScript script "saturationmodifyfilter", loaded from 32- and 64-bit
 * bitcode. The setters write script slots 0 to 3 (input, output, script and the saturation float)
 * and mirror each value in a field, and runSaturation calls exported function 1. These slot and
 * function numbers must match the order in which the compiled script exports its globals and
 * functions.
 */
package com.miriren.labs.photo.cartoonsketch;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;

public class SaturationFilterScript extends ScriptC{
	private Element allocationElement;
	private Element scriptElement;
	private Element floatElement;
	private Element pixelElement;
	
	private Allocation inputAllocation;
	private Allocation outputAllocation;
	
	private Script scriptRef;
	/**
	 * The 0.5f here only initializes this field; the script receives a saturation value only
	 * through setSaturation.
	 */
	private float saturation = 0.5f;
	
	public SaturationFilterScript(RenderScript RS){
		super(RS, "saturationmodifyfilter", SaturationFilterBitCode.getBitCode32(), SaturationFilterBitCode.getBitCode64());
		
		allocationElement = Element.ALLOCATION(RS);
		scriptElement = Element.SCRIPT(RS);
		floatElement = Element.F32(RS);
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
	
	public synchronized void setSaturation(float sat){
		setVar(3, sat);
		saturation = sat;
	}
	
	public void runSaturation(){	
		invoke(1);
	}
}
