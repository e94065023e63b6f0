/*
 * Holds CldE, CldS and week for one entry, built empty or from all three values and changed only
 * through plain setters.
 */
package com.oblenix.eduapp.entity;

import java.io.Serializable;

/**
 * 学校节假日安排
 *
 */
public class SchoolCalendar implements Cloneable,Serializable{
	      	
		    private static final long serialVersionUID = 1L;
		    private String CldE,CldS;
		    private int week;
     

		    public SchoolCalendar() {
		        super();
		    }

		    /**
		     * CldE comes first and CldS second, and both are Strings, so passing them the other
		     * way round still compiles.
		     */
		    public SchoolCalendar(String CldE,String CldS,int week) {
		        super();
		        this.CldE = CldE;
		        this.CldS=CldS;
		        this.week=week;
		    }

		    
			public String getCldE() {
				return CldE;
			}

			public void setCldE(String cldE) {
				CldE = cldE;
			}
			
			public String getCldS() {
				return CldS;
			}

			public void setCldS(String cldS) {
				CldS = cldS;
			}
			
			public int getWeek() {
				return week;
			}

			public void setWeek(int week) {
				this.week = week;
			}

}
