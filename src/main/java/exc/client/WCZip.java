/*
 * Compresses byte arrays with a Deflater at best speed and inflates them back with an Inflater,
 * collecting variable-size output in the shared stream_ and reusable scratch buffers. zip and the
 * single-argument unzip both reset and refill stream_, so every method is synchronized on the
 * instance.
 */
package exc.client;

import exc.com.WCBufferedStream;

import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class WCZip {

  private static final int BUF_SIZE = 65536;
  private byte[] zipBuf_ = new byte[BUF_SIZE];
  private byte[] unzipBuf_ = new byte[BUF_SIZE];
  private WCBufferedStream stream_ = new WCBufferedStream(BUF_SIZE);

  public WCZip() {
  }

  public synchronized byte[] unzip(byte[] data) throws DataFormatException {
    Inflater inflater = new Inflater();
    int cnt;

    stream_.reset();
    inflater.setInput(data);
    try {
      while (!inflater.finished()) {
        cnt = inflater.inflate(unzipBuf_);
        // A zero count before the inflater is finished means it needs more input or a dictionary,
        // so without this check truncated data would loop forever.
        if (cnt <= 0) {
          throw (new DataFormatException("Unable to uncompress data."));
        }
        stream_.buffer(unzipBuf_, 0, cnt);
      }
    }
    finally {
      inflater.end();
    }

    return (stream_.toBytes());
  }

  public synchronized byte[] unzip(byte[] data, int rawSize) throws DataFormatException {
    return (unzip(data, 0, data.length, rawSize));
  }

  // Inflates in a single call into a buffer of the known uncompressed size.
  public synchronized byte[] unzip(byte[] data, int start, int length, int rawSize) throws DataFormatException {
    Inflater inflater = new Inflater();
    byte[] buffer = new byte[rawSize];

    inflater.setInput(data, start, length);
    try {
      // The result is always exactly rawSize bytes, and any bytes the inflated data does not fill
      // remain zero.
      inflater.inflate(buffer, 0, buffer.length);
    }
    finally {
      inflater.end();
    }
    return (buffer);
  }

  public synchronized byte[] zip(byte[] data) {
    return (zip(data, 0, data.length));
  }

  public synchronized byte[] zip(byte[] data, int start, int length) {
    // zipBuf_ grows to the input length and keeps that size for later calls.
    if (length > zipBuf_.length)
      zipBuf_ = new byte[length];

    int cnt;
    byte[] compressedData;
    Deflater deflater = new Deflater(Deflater.BEST_SPEED);

    deflater.setInput(data, start, length);
    deflater.finish();

    stream_.reset();
    while (!deflater.finished()) {
      cnt = deflater.deflate(zipBuf_);
      stream_.buffer(zipBuf_, 0, cnt);
    }
    deflater.end();
    compressedData = stream_.toBytes();
    return (compressedData);
  }

}
