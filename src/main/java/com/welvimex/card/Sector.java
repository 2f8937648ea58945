package com.welvimex.card;

/**
 * One file of the card's ITSO application as it was read. Sector x of the card is file 15 - x,
 * and sectors[] is indexed by file number.
 */
public class Sector
{
	public byte[] data;
	public int length;

	public Sector(byte[] data)
	{
		this.data = data;
		this.length = data.length;
	}
}
