package com.welvimex.card;

import com.welvimex.dump.CardReport;

/**
 * A directory entry of File 0 (E1 to E8) and the product file it describes. Entry x starts at
 * sector x, and its further sectors follow the directory's sector chain table.
 */
public class FileNode
{
	public boolean inUse;
	public int fileId;
	public int oid;
	public int oidHighBits;
	public int oidLowBits;
	public int typ;
	public int ptyp;
	public int vgp;
	public int iinl;
	public int expiryDate;
	public int status;
	public int sectorCount;
	public int[] path;

	public FileNode(byte[] data, int pos, int sector, int[] sectorChain)
	{
		inUse = CardReport.readBits(data, pos, 0, 8) != 0; // in use
		fileId = CardReport.readBits(data, pos + 1, 0, 8); // EF
		oid = CardReport.readBits(data, pos + 2, 0, 16);
		// The OID split into its top 3 and low 13 bits, which TicketRecord joins again.
		oidHighBits = CardReport.readBits(data, pos + 2, 0, 3);
		oidLowBits = CardReport.readBits(data, pos + 2, 3, 13);
		typ = CardReport.readBits(data, pos + 4, 0, 8); // TYP
		ptyp = CardReport.readBits(data, pos + 5, 0, 8); // PTYP
		vgp = CardReport.readBits(data, pos + 6, 0, 8); // VGP
		iinl = CardReport.readBits(data, pos + 7, 0, 8); // IINL
		expiryDate = CardReport.readBits(data, pos + 8, 0, 16); // EXP
		status = CardReport.readBits(data, pos + 10, 0, 8); // status
		sectorCount = CardReport.readBits(data, pos + 11, 0, 8); // number of sectors
		// Sector numbers of the chain: path[0] is the entry's own sector, each next one is the
		// table's value for the one before.
		path = new int[sectorCount];
		for (int n = 0; n < sectorCount; n++)
			path[n] = (n == 0) ? sector : sectorChain[path[n - 1]];
	}
}
