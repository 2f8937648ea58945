package com.welvimex.dump;

import java.util.Comparator;

public class ComparatorFactory 
{
	/**
	 * Returns a comparator that orders RecordEntry items by transactionSequenceNumber, highest
	 * first.
	 */
	public static Comparator newComparator()
	{
		return new DescendingComparator();
	}
}
