package net.fenrezo.wisdom.xuelewisdom.entity;

import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class FrameInfo {
    int IAmount;

    int PAmount;

    int INumber;

    int lastIIdentification;

    int PIdentification;

    BlockingQueue<byte[]> pBufferQueue;

    boolean IPlayed;

    byte[][] IBuffer;

    byte[][] PBuffer;

    int ILength;

    int PLength;

    int ICount;

    public ArrayList<Integer> IIdentificationList;

    public FrameInfo(int INumber, int IAmount) {
        this.IAmount = IAmount;
        this.INumber = INumber;
        lastIIdentification = INumber + IAmount - 1;

        IBuffer = new byte[IAmount][];
        PBuffer = new byte[30][];
        pBufferQueue = new LinkedBlockingQueue<byte[]>();

        ILength = 0;
        PLength = 0;
        PAmount = 0;
        ICount = 0;
        IPlayed = false;

        IIdentificationList = new ArrayList<Integer>();
        for (int i = INumber; i < INumber + IAmount; i++)
            IIdentificationList.add(i);
    }

    /**
     * Returns true only when something reached the P queue: either a whole single piece, or the
     * last piece of a frame whose slots are all filled.
     */
    public boolean addPBuffer(byte[] dataPiece, int identification, int dataSize, int totalSize) throws InterruptedException {
        // The first piece seen when no frame is in progress (PIdentification 0) sets the frame's
        // base id, so it lands in slot 0; later ids go to their offset from that base.
        if (totalSize > 1) {
            if (!isValidPiece(dataPiece, dataSize))
                return false;
            if (PIdentification == 0) {
                PBuffer = new byte[totalSize][];
                PIdentification = identification;
                PAmount = totalSize;

                int loc = identification - PIdentification;
                PBuffer[loc] = new byte[dataSize];
                System.arraycopy(dataPiece, 0, PBuffer[0], 0, dataSize);
                PLength += dataSize;
            } else {
                int loc = identification - PIdentification;
                // Rejects pieces from before the frame being collected. A later piece drops that
                // frame and starts a new one.
                if (loc < 0)
                    return false;
                // A piece past the frame's end starts a new frame: the old one is dropped, and the
                // method runs again with PIdentification reset.
                if (loc >= PAmount || loc >= PBuffer.length) {
                    PIdentification = 0;
                    PLength = 0;
                    return addPBuffer(dataPiece, identification, dataSize, totalSize);
                }

                PBuffer[loc] = new byte[dataSize];
                System.arraycopy(dataPiece, 0, PBuffer[identification - PIdentification], 0, dataSize);
                PLength += dataSize;
                // Example: totalSize 3 with ids 50, 51 and 52 and sizes 100, 200 and 50 fills
                // slots 0 to 2; on id 52 the slots are joined in order into one 350-byte array. If
                // any slot is still empty, the partial frame is dropped.
                if ((identification - PIdentification) == (PAmount - 1)) {
                    for (int i = 0; i < PAmount; i++) {
                        if (PBuffer[i] == null) {
                            PIdentification = 0;
                            PLength = 0;
                            return false;
                        }
                    }
                    byte[] pBuffer = new byte[PLength];
                    int position = 0;
                    for (int i = 0; i < PAmount; i++) {
                        System.arraycopy(PBuffer[i], 0, pBuffer, position, PBuffer[i].length);
                        position += PBuffer[i].length;
                    }
                    pBufferQueue.put(pBuffer);
                    PIdentification = 0;
                    PLength = 0;
                    return true;
                } else
                    return false;
            }
        } else {
            // A totalSize of 1 or less is a whole frame: the full array is queued as it is, and
            // dataSize is not used.
            pBufferQueue.put(dataPiece);
            return true;
        }

        return false;
    }


    /**
     * Accepts only a non-null array with 0 <= dataSize <= its length, so the copies never read
     * past the array.
     */
    private static boolean isValidPiece(byte[] dataPiece, int dataSize) {
        return dataPiece != null && dataSize >= 0 && dataSize <= dataPiece.length;
    }

    public void addIBuffer(byte[] dataPiece, int identification, int dataSize) {
        // identification is the slot index from 0 to IAmount - 1, not an id counted from INumber.
        // Pieces outside that range, or invalid ones, are dropped without notice.
        if (identification < 0 || identification >= IBuffer.length || !isValidPiece(dataPiece, dataSize))
            return;
        // A repeated piece overwrites its slot without raising ICount or adding to ILength twice.
        if (IBuffer[identification] != null)
            ILength -= IBuffer[identification].length;
        else
            ICount++;
        IBuffer[identification] = new byte[dataSize];
        System.arraycopy(dataPiece, 0, IBuffer[identification], 0, dataSize);
        ILength += dataSize;
    }

    public void queueI(BlockingQueue<byte[]> iBufferQueue) throws InterruptedException {
        // Example: with IAmount 4 and 3 slots filled, this logs a shortage of 1 and queues
        // nothing; with all 4 filled, the slots are joined into one ILength-byte array.
        if (ICount == IAmount) {
            byte[] iFrameBuffer = new byte[ILength];
            int position = 0;

            for (int i = 0; i < IAmount; i++) {

                System.arraycopy(IBuffer[i], 0, iFrameBuffer, position, IBuffer[i].length);
                position += IBuffer[i].length;
            }
            iBufferQueue.put(iFrameBuffer);
            // This opens the gate that queueP checks; nothing here closes it again.
            IPlayed = true;
        } else {
            Log.e("帧播放失败", "关键帧缺少"+(IAmount-ICount));
        }
    }

    public void queueP(BlockingQueue<byte[]> iBufferQueue) throws InterruptedException {
        if (IPlayed) {
            boolean isQueue = false;
            while (!isQueue) {
                byte[] pBuffer = pBufferQueue.poll();
                if (pBuffer != null)
                    iBufferQueue.put(pBuffer);
                else
                    isQueue = true;
            }
        }
    }
}
