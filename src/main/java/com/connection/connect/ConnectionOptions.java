package com.connection.connect;

/**
 * A growing byte buffer of received data. The socket reader appends to it and wakes the
 * receiver; the receiver reads whole frames from its front and consumes them.
 */
public class ConnectionOptions {

    private byte[] m_data;
    private int m_length;

    public ConnectionOptions() {
        this(new byte[8192], 0);
    }

    public ConnectionOptions(byte[] data, int length) {
        m_data = data;
        m_length = length;
    }

    public synchronized byte[] data() {
        return m_data;
    }

    public byte[] getBytes() {
        return data();
    }

    public synchronized int length() {
        return m_length;
    }

    public int getLength() {
        return length();
    }

    /**
     * Appends bytes and wakes a receiver waiting for data.
     */
    public synchronized void record(byte[] bytes, int count) {
        if (m_length + count > m_data.length) {
            byte[] grown = new byte[Math.max(m_data.length * 2, m_length + count)];
            System.arraycopy(m_data, 0, grown, 0, m_length);
            m_data = grown;
        }
        System.arraycopy(bytes, 0, m_data, m_length, count);
        m_length += count;
        notifyAll();
    }

    public void process(byte[] bytes, int count) {
        record(bytes, count);
    }

    public synchronized void clear() {
        m_length = 0;
    }

    /**
     * Drops the first count bytes.
     */
    public synchronized void consume(int count) {
        System.arraycopy(m_data, count, m_data, 0, m_length - count);
        m_length -= count;
    }

    /**
     * Waits until data arrives or the thread is interrupted (then false). Call it holding the lock.
     */
    public synchronized boolean waitForData() {
        try {
            wait();
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    public boolean isWaiting() {
        return waitForData();
    }

    /**
     * The length of the first fields fields ("tag=value" each ended by SOH), or 0 while they are
     * not all received.
     */
    public synchronized int readHeader(int fields) {
        int found = 0;
        for (int i = 0; i < m_length; i++) {
            if (m_data[i] == 1 && ++found == fields) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * The length of a FIX header: the type field and the body length field.
     */
    public int headerLength() {
        return readHeader(2);
    }

    public int getOffset() {
        return headerLength();
    }
}
