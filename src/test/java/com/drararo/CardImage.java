package com.drararo;

/** Builds card images for the card stand-in: 16 files of 160 bytes, laid out as the README says. */
public final class CardImage
{
	public static final int SIZE = 160;
	public final byte[] bytes = new byte[16 * SIZE];

	/** Writes value over count bytes of a file from pos, most significant byte first. */
	public CardImage put(int file, int pos, int count, long value)
	{
		for (int i = count - 1; i >= 0; i--, value >>= 8)
			bytes[file * SIZE + pos + i] = (byte) value;
		return this;
	}

	/** Writes a 2-byte length, bitmap and format revision at the start of a file. */
	public CardImage head(int file, int length, int bitmap, int version)
	{
		return put(file, 0, 2, (length << 10) | (bitmap << 4) | version);
	}

	/** Fills directory entry x: OID 20, expiry day 9000, status active; sector x chains to next. */
	public CardImage entry(int x, int typ, int ptyp, int vgp, int files, int next)
	{
		int pos = 3 + (x - 1) * 14;
		put(0, pos, 2, (1 << 8) | (15 - x)).put(0, pos + 2, 2, 20).put(0, pos + 4, 4, (typ << 24) | (ptyp << 16) | (vgp << 8));
		put(0, pos + 8, 4, (9000L << 16) | (3 << 8) | files);
		return put(0, 114 + x, 1, next);
	}

	/**
	 * A card with the shell bitmap and directory bitmap given, holding a purse and a carnet with
	 * two value records each, a trip pass, a season pass, a product the database hides and one it
	 * doesn't know.
	 */
	public static CardImage sample(int shellBitmap, int directoryBitmap)
	{
		CardImage card = new CardImage().head(15, 0x10, shellBitmap, 1);
		card.put(15, 2, 5, 0x6335970014L).put(15, 7, 4, (0x12345L << 4) | 6).put(15, 14, 2, 10000);
		card.put(0, 0, 3, 0x220001 | (directoryBitmap << 8));
		card.entry(1, 2, 1, 1, 2, 9).entry(2, 22, 1, 1, 2, 10).entry(3, 23, 1, 0, 1, 0)
			.entry(4, 16, 2, 0, 1, 0).entry(5, 24, 1, 0, 1, 0).entry(6, 30, 1, 0, 1, 0);
		for (int x = 1; x <= 6; x++)
			card.head(15 - x, 0x20, 0, 1);
		card.put(12, 25, 2, 7); // the trip pass's CPICC
		// Value records, sector 9 (file 6) for the purse and 10 (file 5) for the carnet.
		card.head(6, 0x20, 48, 1).put(6, 2, 2, 3).put(6, 12, 2, 800).put(6, 17, 2, 5).put(6, 27, 2, 1250);
		card.head(5, 0x20, 48, 1).put(5, 2, 2, 3).put(5, 12, 1, 4 << 2).put(5, 17, 2, 5).put(5, 27, 1, 8 << 2);
		return card;
	}
}
