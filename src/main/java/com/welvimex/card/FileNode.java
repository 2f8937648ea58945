package com.welvimex.card;

import com.welvimex.dump.CardReport;

/**
 * A directory entry of File 0 (E1 to E8) and the product file it describes. Entry x starts at
 * sector x, and its further sectors follow the directory's sector chain table.
 */
public class FileNode
{
	public boolean hasChildren;
	public int fileId;
	public int oid;
	public int recordType;
	public int recordSize;
	public int maxRecords;
	public int maxValue;
	public int readOnly;
	public int lockFlag;
	public int accessCode;
	public int terminalKind;
	public int depth;
	public int[] path;

	public FileNode(byte[] data, int pos, int sector, int[] offsets)
	{
		hasChildren = CardReport.readBits(data, pos, 0, 8) != 0; // in use
		fileId = CardReport.readBits(data, pos + 1, 0, 8); // EF
		oid = CardReport.readBits(data, pos + 2, 0, 16);
		// The OID split into its top 3 and low 13 bits, which TicketRecord joins again.
		recordType = CardReport.readBits(data, pos + 2, 0, 3);
		recordSize = CardReport.readBits(data, pos + 2, 3, 13);
		maxRecords = CardReport.readBits(data, pos + 4, 0, 8); // TYP
		maxValue = CardReport.readBits(data, pos + 5, 0, 8); // PTYP
		readOnly = CardReport.readBits(data, pos + 6, 0, 8); // VGP
		lockFlag = CardReport.readBits(data, pos + 7, 0, 8); // IINL
		accessCode = CardReport.readBits(data, pos + 8, 0, 16); // EXP
		terminalKind = CardReport.readBits(data, pos + 10, 0, 8); // status
		depth = CardReport.readBits(data, pos + 11, 0, 8); // file count
		// Sector numbers of the chain: path[0] is the entry's own sector, each next one is the
		// table's value for the one before.
		path = new int[depth];
		for (int n = 0; n < depth; n++)
			path[n] = (n == 0) ? sector : offsets[path[n - 1]];
	}
}
