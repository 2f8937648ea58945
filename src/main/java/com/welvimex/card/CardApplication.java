package com.welvimex.card;

import com.welvimex.dump.CardReport;

/**
 * The ITSO directory, File 0: its header, the entries E1 to E8 with their dates, the sector chain
 * table and the directory trailer. Index 0 of nodes and blockMap is unused.
 */
public class CardApplication
{
	public int orgCode;
	public int appFlags;
	public int version;
	public byte[][] blockMap = new byte[9][];
	public FileNode[] nodes = new FileNode[9];
	public int[] offsets = new int[14];
	public int recordCount;
	public int expiry;
	public int cardType;
	public int fileCount;
	public byte[] trailer;

	public CardApplication(byte[] data)
	{
		orgCode = CardReport.readBits(data, 0, 0, 8);
		appFlags = CardReport.readBits(data, 1, 0, 8);
		version = CardReport.readBits(data, 2, 0, 8);
		// The chain table is read first, since the entries follow it.
		for (int x = 1; x < 14; x++)
			offsets[x] = CardReport.readBits(data, 114 + x, 0, 8);
		// Entry x takes 14 bytes from byte 3 + (x - 1) * 14, its date in the last two.
		for (int x = 1; x < 9; x++)
		{
			int pos = 3 + (x - 1) * 14;
			nodes[x] = new FileNode(data, pos, x, offsets);
			blockMap[x] = CardReport.copyRange(data, pos + 12, 2);
		}
		recordCount = CardReport.readBits(data, 128, 0, 8);
		expiry = CardReport.readBits(data, 129, 0, 8);
		cardType = CardReport.readBits(data, 130, 0, 8);
		fileCount = CardReport.readBits(data, 131, 0, 8);
		trailer = CardReport.copyRange(data, 132, 4);
	}
}
