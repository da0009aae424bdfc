/*
 * Defines each medication form the app offers as a fixed set of values. Each form carries a
 * display-name string resource, a unit string resource, an icon drawable, an integer quantity
 * range and a fractional per-dose take range. Each range has a minimum, a maximum and a step. The
 * constructor sets every value once, and the getters only read them.
 */
package com.cylevel.smartwatch.guiengine.mymeds;

import com.cylevel.R;

public enum MedicationType {
	/**
	 * PILL's take range walks 0.5, 1.0, 1.5 and so on up to 3.0, which gives six selectable doses,
	 * while its quantity runs from 1 to 90 in steps of 1.
	 */
	PILL(R.string.medication_pill,R.string.pill_measure, 1, 90, 1, R.drawable.tablet_pill,0.5d, 3.0d, 0.5d),
	CAPSUL(R.string.medication_capsul,R.string.capsul_measure,1,90,1,R.drawable.tablet_pill,1.0d,3.0d,1.0d),
	/**
	 * Liquid forms count quantity in larger units: SOLUTION runs 100, 150 and so on up to 1000,
	 * which is 19 choices.
	 */
	SOLUTION(R.string.medication_liquid_solution,R.string.liquid_solution_measure,100,1000,50,R.drawable.liquid_solution,5.0d,100.0d,5.0d),
	DROPS(R.string.medication_liquid_drops,R.string.liquid_drops_measure,1,25,5,R.drawable.liquid_drops,0.1d,3.0d,0.1d),
	POWDER(R.string.medication_powder,R.string.powder_measure,100,1000,50,R.drawable.powder,1.0d,25.0d,1.0d),
	INJECTION(R.string.medication_injection,R.string.injection_measure,1,100,1,R.drawable.injection,1.0d,30.0d,1.0d),
	LOTION(R.string.medication_lotion,R.string.lotion_measure,1,10,1,R.drawable.lotion,0.1d,1.0d,0.1d),
	CREAM(R.string.medication_cream,R.string.cream_measure,1,10,1,R.drawable.cream_paste,0.1d,1.0d,0.1d),
	INHALER(R.string.medication_inhaler,R.string.inhaler_measure,1,30,1,R.drawable.inhaler,1.0d,4.0d,1.0d),
	NEBULIZER(R.string.medication_nebulizer,R.string.nebulizer_measure,1,100,1,R.drawable.nebulizer,0.5d,5.0d,0.5d),
	LOZENGE(R.string.medication_lozenge,R.string.lozenge_measure,1,90,1,R.drawable.lozenge,1.0d,3.0d,1.0d),
	/**
	 * SUPPOSITORY and SKIN_PATCH pass -1 instead of a measure string resource, so callers of
	 * getMeasure() must check for -1 before resolving it as a resource.
	 */
	SUPPOSITORY(R.string.medication_suppository,-1,1,100,1,R.drawable.suppository,1.0d,4.0d,1.0d),
	SKIN_PATCH(R.string.medication_patch,-1,1,100,1,R.drawable.skin_patch,1.0d,4.0d,1.0d);
	
	/**
	 * Holds the string resource id of the form's display name, not an ordinal or code.
	 */
	private int type;
	private int measure;
	private int quantityMin;
	private int quantityMax;
	private int quantityStep;
	private int icon;
	private double takeMin;
	private double takeMax;
	private double takeStep;
	/**
	 * Arguments follow a fixed order: name, measure, quantity min, max and step, icon, then take
	 * min, max and step; swapping two ints or two doubles still compiles.
	 */
	private MedicationType(int type,int measure,int quantityMin,int quantityMax,int quantityStep,int icon,double takeMin,double takeMax,double takeStep){
		this.type=type;
		this.measure=measure;
		this.quantityMin=quantityMin;
		this.quantityMax=quantityMax;
		this.quantityStep=quantityStep;
		this.icon=icon;
		this.takeMin=takeMin;
		this.takeMax=takeMax;
		this.takeStep=takeStep;
	}
	public int getType(){
		return type;
	}
	public int getMeasure(){
		return measure;
	}
	public int getQuantityMin(){
		return quantityMin;
	}
	public int getQuantityMax(){
		return quantityMax;
	}
	public int getQuantityStep(){
		return quantityStep;
	}
	public int getIcon(){
		return icon;
	}
	public double getTakeMin(){
		return takeMin;
	}
	public double getTakeMax(){
		return takeMax;
	}
	public double getTakeStep(){
		return takeStep;
	}
}
