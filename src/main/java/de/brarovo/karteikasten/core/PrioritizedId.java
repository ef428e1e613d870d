package de.brarovo.karteikasten.core;

/**
 * Comparable Wrapper um Objekte in einem Sorted Set einzusortieren, sortiert nach Priorität 
 *
 */
public class PrioritizedId implements Comparable<PrioritizedId> {
	public long key = 0;
	public int priority = 0;
	
	public PrioritizedId(long key, int priority) {
			this.key = key;
			this.priority = priority;
	    }	
		
		@Override
		public final int compareTo(PrioritizedId target) {		
			// Negated so higher priority sorts first, e.g. 5 before 2; equal priorities compare as
			// equal.
			return - Integer.compare(priority, target.priority);
	    }
	}
