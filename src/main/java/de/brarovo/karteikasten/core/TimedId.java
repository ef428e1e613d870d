package de.brarovo.karteikasten.core;

import java.util.Date;

/**
 * Comparable Wrapper um Objekte in einem Sorted Set einzusortieren, sortiert nach Datum 
 *
 */
public class TimedId implements Comparable<TimedId> {
	public long key = 0;
	public Date timestamp = new Date(0);
	
	public TimedId(long key, Date timestamp) {
		this.key = key;
		this.timestamp = timestamp;
    }	
	
	/**
	 * Orders by timestamp only; two ids with equal timestamps compare as equal, so a sorted set
	 * keeps just one.
	 */
	@Override
	public final int compareTo(TimedId obj_to_compare) {		
		return this.timestamp.compareTo(obj_to_compare.timestamp);
    }
}
