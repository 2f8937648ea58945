package com.welvimex.dump;

import com.welvimex.card.RecordEntry;

import java.util.Comparator;

final class DescendingComparator implements Comparator<RecordEntry> 
{	
	public int compareByCount(RecordEntry o1, RecordEntry o2) 
	{
		// A larger transactionSequenceNumber sorts first, e.g. 5 before 3. Comparing instead of
		// subtracting cannot overflow.
		return (o1.transactionSequenceNumber > o2.transactionSequenceNumber ? -1 : (o1.transactionSequenceNumber == o2.transactionSequenceNumber ? 0 : 1));
	}

	public int compare(RecordEntry arg0, RecordEntry arg1) 
	{
		return compareByCount(arg0, arg1);
	}
}
