/*
 * A pass-through WCCipher that leaves data unchanged. crypt does nothing, every length meets the
 * data criteria, both block helpers return the length they are given, the cipher code is 0, and
 * init accepts any key.
 */
package exc.enc.CLNone;

import exc.enc.WCCipher;

public class WCCL implements WCCipher {
public WCCL() {
        super();
        }
public void crypt(byte[] src, int offset, int cbRaw, byte[] dst,
                int offsetDst) {
        }
public boolean fulfillDataCriteria(int cbRaw) {
        return true;
        }
public int getCipher() {
        return 0;
        }
public int getNextFullBlock(int cbRaw) {
        return cbRaw;
        }
public int getPreviousFullBlock(int cbRaw) {
        return cbRaw;
        }
public int getValidBytesInLastBlock(int cbRaw) {
        return 0;
        }
public void init(boolean encrypt, byte[] bytesKey) throws Exception {
        return;
        }
}
