package com.welvimex.card;

import com.welvimex.dump.CardReport;

/**
 * The ITSO directory, File 0: its header, the entries E1 to E8 with their dates, the sector chain
 * table and the directory trailer. Index 0 of entries and entryDates is unused.
 */
public class CardApplication
{
	public int length;
	public int bitmap;
	public int version;
	public byte[][] entryDates = new byte[9][];
	public FileNode[] entries = new FileNode[9];
	public int[] sectorChain = new int[14];
	public int pad;
	public int dirs;
	public int kid;
	public int ins;
	public byte[] isamId;

	public CardApplication(byte[] data)
	{
		length = CardReport.readBits(data, 0, 0, 8);
		bitmap = CardReport.readBits(data, 1, 0, 8);
		version = CardReport.readBits(data, 2, 0, 8);
		// The chain table is read first, since the entries follow it.
		for (int x = 1; x < 14; x++)
			sectorChain[x] = CardReport.readBits(data, 114 + x, 0, 8);
		// Entry x takes 14 bytes from byte 3 + (x - 1) * 14, its date in the last two.
		for (int x = 1; x < 9; x++)
		{
			int pos = 3 + (x - 1) * 14;
			entries[x] = new FileNode(data, pos, x, sectorChain);
			entryDates[x] = CardReport.copyRange(data, pos + 12, 2);
		}
		pad = CardReport.readBits(data, 128, 0, 8);
		dirs = CardReport.readBits(data, 129, 0, 8);
		kid = CardReport.readBits(data, 130, 0, 8);
		ins = CardReport.readBits(data, 131, 0, 8);
		isamId = CardReport.copyRange(data, 132, 4);
	}
}
