/*
 * Loads an update image from the app's external OTA folder into memory and cuts it into the blocks
 * and indexed chunks sent over BLE. A caller opens it with getByFileName, calls setType to read
 * the bytes (type 1 appends an XOR checksum byte), then calls setFileBlockSize. That call makes
 * block 0 from the 36-byte package header and fills the later blocks with chunks of an index byte
 * plus up to 19 image bytes. getBlock and the count getters then expose the result, and close
 * releases the stream.
 */
package com.cyrero.movebond.fota.ota;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.cyrero.movebond.fota.misc.FotaConstants;
import com.cyrero.movebond.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class LocalFile {
	/**
	 * Bytes at the start of the image that form block 0; data chunking begins right after them.
	 */
	public static int pakageHeaderLength = 36;
	private String TAG = "LocalFile";
	/**
	 * Resolved once when the class loads; getByFileName, list and createFileDirectories all build
	 * paths from it.
	 */
	private static String filesDir = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/" + FotaConstants.UPDATE_FILE_DIR_OTA;

	private InputStream inputStream;
	private byte[][][] blocks;
	private byte[] bytes;
	private byte crc;
	/**
	 * Captured once in the constructor; setType sizes the buffer from it and getCrc bounds its
	 * loop with it.
	 */
	private int bytesAvailable;
	private int chunksPerBlockCount;// 每个块的总包数
	private int fileBlockSize = 0;
	private int numberOfBlocks = -1;
	private int totalChunkCount;// 总包数
	private int type;

	private LocalFile(InputStream stream) throws IOException {
		this.inputStream = stream;
		bytesAvailable = inputStream.available();
	}

	/**
	 * Must run before either setFileBlockSize overload, because bytes is allocated only here. With
	 * type 1 the array is one byte longer and its last slot gets the checksum, so getCrc has to
	 * run before that slot is written.
	 */
	public void setType(int value) throws IOException {
		this.type = value;

		if (value == 1) {
			bytes = new byte[bytesAvailable + 1];
			inputStream.read(bytes);
			crc = getCrc();
			bytes[bytesAvailable] = crc;
		} else {
			bytes = new byte[bytesAvailable];
			inputStream.read(bytes);
		}
	}

	public int getFileBlockSize() {
		return fileBlockSize;
	}

	public int getNumberOfBytes() {
		return (this.bytes.length);
	}

	public void setFileBlockSize(int bSize) {
		fileBlockSize = bSize;
		// For example, a block size of 512 gives ceil(512 / 19) = 27 chunks.
		chunksPerBlockCount = (int) Math.ceil((double) fileBlockSize / 19.0D);// 每个块最大包的长度是20,则最大有效数据位长度就是19字节

		// Counts data blocks over the image minus the header and the trailing checksum byte, then
		// adds one for the header block; 1037 bytes with size 512 gives ceil(1000 / 512) + 1 = 3.
		numberOfBlocks = ((int) Math.ceil((double) (this.bytes.length
				- pakageHeaderLength - 1) / (double) fileBlockSize)) + 1;
		LogUtil.d(TAG, "this.numberOfBlocks=" + numberOfBlocks);

		// Allocated before the header and data blocks are written into it.
		blocks = new byte[numberOfBlocks][][];

		InitPackageHeader();

		initBlocksSuota();

	}

	/**
	 * Variant for data that starts at offset: blocks are counted over length minus offset and
	 * filled from index 1, reading from offset plus the header length. Its chunk count divides by
	 * 20 and subtracts one, so 512 gives ceil(24.6) = 25.
	 */
	public void setFileBlockSize(int bSize, int offset) {
		this.fileBlockSize = bSize;
		this.chunksPerBlockCount = ((int) Math
				.ceil((double) ((double) fileBlockSize / 20.0D - 1D)));// 每个块最大包的长度是20

		this.numberOfBlocks = (int) Math
				.ceil((double) (this.bytes.length - offset) / (double) fileBlockSize)
				+ 1;
		LogUtil.d(TAG, "this.numberOfBlocks==" + numberOfBlocks);

		blocks = new byte[numberOfBlocks][][];

		initBlocksSuota(offset);
	}

	/**
	 * Splits the header into two raw chunks with no index byte: bytes 0 to 19 and bytes 20 to 35.
	 */
	public void InitPackageHeader() {
		this.blocks[0] = new byte[2][];

		byte[] chunk = Arrays.copyOfRange(bytes, 0, 20);
		this.blocks[0][0] = chunk;

		chunk = Arrays.copyOfRange(bytes, 20, pakageHeaderLength);
		this.blocks[0][1] = chunk;
	}

	private void initBlocksSuota(int offset) {
		int totalChunkCounter = 0;
		int byteOffset = offset + pakageHeaderLength; // Adding 36 bytes for
														// package header.
		int tatalLength = this.bytes.length;
		/*
		 * Tokenize the file data read from the binary image into the default
		 * chunk size.
		 */
		for (int i = 1; i < this.numberOfBlocks; i++) {
			int blockSize = this.fileBlockSize;

			if (i + 1 == this.numberOfBlocks) {
				blockSize = (tatalLength - pakageHeaderLength - 1)
						% this.fileBlockSize;
				if (blockSize == 0) {
					blockSize = this.fileBlockSize;
				}
			}

			int numberOfChunksInBlock = (int) Math.ceil((double) blockSize
					/ 19.0D);
			/*
			 * Account for the first byte added in front of the byte data of
			 * each chunk.
			 */
			int chunkNumber = 0;
			this.blocks[i] = new byte[numberOfChunksInBlock][];
			int sort = 1;
			LogUtil.d(TAG, "total bytes= " + tatalLength + " start offset= "
					+ byteOffset + ", block=" + i + ", blocksize=" + blockSize);
			for (int j = 0; j < blockSize; j += 19) {

				byte[] chunk = new byte[20];

				int valueLength = 19;
				if (byteOffset + valueLength + 1 >= tatalLength) {
					int chunkSize = tatalLength - byteOffset;// 最后一包可能出现数据量不够一个包大小
					chunk = new byte[chunkSize];
					valueLength = chunkSize - 1;
					LogUtil.d(TAG, "last block chuck chunkSize=" + chunkSize);
				} else if (j + 20 > blockSize) {
					int chunkSize = this.fileBlockSize % 19 + 1;
					chunk = new byte[chunkSize];
					valueLength = chunkSize - 1;
					LogUtil.d(TAG, "last chuck chunkSize=" + chunkSize);
				}

				byte sortByte = (byte) (sort & 0xFF);

				chunk[0] = sortByte;
				System.arraycopy(bytes, byteOffset, chunk, 1, valueLength);

				this.blocks[i][chunkNumber] = chunk;
				byteOffset += valueLength;
				chunkNumber++;

				sort++;
				totalChunkCounter++;
			}
		}
		totalChunkCount = totalChunkCounter;
	}

	/**
	 * Fills blocks 1 onward from byte 36. Each block but the last holds fileBlockSize bytes; the
	 * last holds (length - 37) mod fileBlockSize, or a full block when that is 0.
	 */
	private void initBlocksSuota() {
		int totalChunkCounter = 0;
		int byteOffset = pakageHeaderLength; // Adding 36 bytes for package
												// header.
		int tatalLength = this.bytes.length;
		/*
		 * Tokenize the file data read from the binary image into the default
		 * chunk size.
		 */
		for (int i = 1; i < this.numberOfBlocks; i++) {
			int blockSize = this.fileBlockSize;

			if (i + 1 == this.numberOfBlocks) {
				blockSize = (tatalLength - pakageHeaderLength - 1)
						% this.fileBlockSize;
				if (blockSize == 0) {
					blockSize = this.fileBlockSize;
				}
			}

			int numberOfChunksInBlock = (int) Math.ceil((double) blockSize
					/ 19.0D);
			/*
			 * Account for the first byte added in front of the byte data of
			 * each chunk.
			 */
			int chunkNumber = 0;
			this.blocks[i] = new byte[numberOfChunksInBlock][];
			int sort = 1;
			LogUtil.d(TAG, "total bytes= " + tatalLength + " start offset= "
					+ byteOffset + ", block=" + i + ", blocksize=" + blockSize);
			// With 512-byte blocks j runs 0, 19, ..., 494, giving 27 chunks; at j = 494 the second
			// branch makes a 512 mod 19 + 1 = 19 byte chunk with 18 data bytes, so the block
			// totals 26 * 19 + 18 = 512.
			for (int j = 0; j < blockSize; j += 19) {

				byte[] chunk = new byte[20];

				int valueLength = 19;
				// Near the array end the chunk size is the count of remaining bytes and one fewer
				// byte is copied after the index; this test comes first, so it wins over the
				// block-end case.
				if (byteOffset + valueLength + 1 >= tatalLength) {
					int chunkSize = tatalLength - byteOffset;// 最后一包可能出现数据量不够一个包大小
					chunk = new byte[chunkSize];
					valueLength = chunkSize - 1;
					LogUtil.d(TAG, "last block chuck chunkSize=" + chunkSize);
				} else if (j + 20 > blockSize) {
					int chunkSize = this.fileBlockSize % 19 + 1;
					chunk = new byte[chunkSize];
					valueLength = chunkSize - 1;
					LogUtil.d(TAG, "last chuck chunkSize=" + chunkSize);
				}

				// The index restarts at 1 in each block and keeps only its low byte.
				byte sortByte = (byte) (sort & 0xFF);

				chunk[0] = sortByte;
				System.arraycopy(bytes, byteOffset, chunk, 1, valueLength);

				this.blocks[i][chunkNumber] = chunk;
				byteOffset += valueLength;
				chunkNumber++;

				sort++;
				totalChunkCounter++;
			}
		}
		totalChunkCount = totalChunkCounter;
	}

	private void initBlocksSpota() {
		this.numberOfBlocks = 1;
		this.fileBlockSize = this.bytes.length;
		this.totalChunkCount = (int) Math.ceil((double) this.bytes.length
				/ 20.0D);
		this.blocks = new byte[this.numberOfBlocks][this.totalChunkCount][];

		int byteOffset = 0;
		int chunkSize = 20;

		for (int i = 0; i < this.totalChunkCount; i++) {
			if (byteOffset + 20 > this.bytes.length) {
				chunkSize = this.bytes.length - byteOffset;
			}

			byte[] chunk = Arrays.copyOfRange(this.bytes, byteOffset, byteOffset
					+ chunkSize);
			this.blocks[0][i] = chunk;

			byteOffset += 20;
		}
	}

	public byte[][] getBlock(int blockNumber) {
		return this.blocks[blockNumber];
	}

	public void close() {
		if (inputStream != null)
			try {
				inputStream.close();
			} catch (IOException e) {

				e.printStackTrace();
			}
	}

	public int getNumberOfBlocks() {
		return this.numberOfBlocks;
	}

	public int getChunksPerBlockCount() {
		return this.chunksPerBlockCount;
	}

	public int getTotalChunkCount() {
		return this.totalChunkCount;
	}

	/**
	 * XORs the first bytesAvailable bytes, so the appended slot never takes part; bytes 0x01,
	 * 0x02, 0x04 give 0x07.
	 */
	private byte getCrc() throws IOException {
		byte crc_code = 0;

		for (int i = 0; i < bytesAvailable; i++) {
			int intVal = bytes[i];

			crc_code ^= intVal;
		}

		Log.d("crc", "crc: " + String.format("%#10x", crc_code));
		return crc_code;
	}

	/**
	 * The stream stays open until close, and no bytes are read until setType.
	 */
	public static LocalFile getByFileName(String name) throws IOException {
		InputStream stream = new FileInputStream(filesDir + "/" + name);
		return new LocalFile(stream);
	}

	/**
	 * Maps each entry name in filesDir to itself; folders are listed as well as files.
	 */
	public static Map list() {
		File folder = new File(filesDir);
		File[] listOfFiles = folder.listFiles();

		Log.d("Files", "Size: " + listOfFiles.length);
		Map listOfFileNames = new HashMap();

		for (int i = 0; i < listOfFiles.length; i++) {
			Log.d("Files", "FileName:" + listOfFiles[i].getName());
			listOfFileNames.put(listOfFiles[i].getName(),
					listOfFiles[i].getName());
		}
		return listOfFileNames;
	}

	public static void createFileDirectories(Context context) {
		String directoryName = filesDir;
		File directory = new File(directoryName);
		directory.mkdirs();
	}

}
