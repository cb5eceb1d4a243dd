/*
 * Sends byte packets to a reader through an Android MemoryFile that holds one packet at a time: a
 * 4-byte size header at offset 0, then the payload at offset 4. write() copies each slice into a
 * pooled Packet and queues it, blocking once two are pending. The StreamSender thread writes
 * queued packets into the file one by one. The sender and the reader using getFlowControl() take
 * turns through writeDone: the sender sets it after each packet and waits on mLock until release()
 * clears it, while acquire() waits on writeLock for a packet. Closing drains the queue, writes an
 * END_OF_STREAM header, waits for it to be read, then closes the file.
 */
package jaldalix.optional.cloudgame;

import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

// 将数据写到内存中
public class MemoryStreamWriter {
	public static ChangeQuickRedirect changeQuickRedirect;

	// 包头长度 4字节
	public final static int HEADER_SIZE = 4;

	// 结束标志
	public final static int END_OF_STREAM = -1;

	final static boolean DEBUG = false;

	private StreamSender sender;

	/**
	 * Sender-side monitor: the sender waits on it until the reader's release() clears writeDone.
	 */
	private Object mLock = new Object();

	/**
	 * Reader-side monitor: acquire() waits on it until the sender has written a packet.
	 */
	private Object writeLock = new Object();

	// 包头
	private ByteBuffer sizeBuffer = ByteBuffer.allocate(HEADER_SIZE);

	private MemoryFile memoryFile;

	private ParcelFileDescriptor descriptor;

	/**
	 * Capacity MAX_PACKETS, so a third write() blocks until the sender takes a packet off the
	 * queue.
	 */
	private BlockingQueue<Packet> pendingPackets;

	private static final int MAX_PACKETS = 2;

	/**
	 * True from the moment a packet or end marker is in the file until the reader calls release().
	 */
	private AtomicBoolean writeDone = new AtomicBoolean();

	private String memoryName;

	private LockInterface flowControl = new LockInterface.LockInterfaceStub() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
		public void acquire() {
			if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
					"8c833b80bf9afc9b99826c0bace19cb3") != null) {
				return;
			}
			synchronized (writeLock) {
				// A packet written before the reader arrived sent its notify to nobody. Checking
				// the flag first returns at once instead of waiting for a notify that already
				// happened.
				if (writeDone.get()) {
					return;
				}
				try {
					writeLock.wait();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

        @Override
		public void release() {
			if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
					"b20f10ebfc72f6665cceb4f8f0a1d6db") != null) {
				return;
			}
			synchronized (mLock) {
				// Clearing the flag lets the sender's next round continue without waiting.
				writeDone.set(false);
				mLock.notify();
			}
		}
	};

	{
		pendingPackets = new ArrayBlockingQueue<>(MAX_PACKETS);
	}

	public MemoryStreamWriter(int size) {
		try {
			this.memoryName = MiscUtils.randomUuid();
			// The file holds the header plus one payload of up to size bytes; for size 1024 it is
			// 1028 bytes.
			this.memoryFile = new MemoryFile(memoryName, size + HEADER_SIZE);
			// This duplicated descriptor is the one getDescriptor() hands out for the reader side.
			this.descriptor = MiscUtils.duplicateFileDescriptor(memoryFile);
			sender = new StreamSender();
			sender.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public LockInterface getFlowControl() {
		return flowControl;
	}

	public String getMemoryName() {
		return memoryName;
	}

	public ParcelFileDescriptor getDescriptor() {
		return descriptor;
	}

	public int write(byte[] data, int offset, int size) {
		PatchProxyResult result = PatchProxy.proxy(new Object[]{data, new Integer(offset), new Integer(size)}, this,
				changeQuickRedirect, false, "1e49debe2e6f344cb03e27a5d524c537");
		if (result != null) {
			return (Integer) result.result;
		}
		Packet packet = Packet.obtain();
		// The slice is copied, so later changes to the caller's array do not reach the queued
		// packet. For example, write(buf, 2, 3) queues buf[2], buf[3] and buf[4] with offset 0 and
		// size 3.
		packet.data = Arrays.copyOfRange(data, offset, offset + size);
		packet.offset = 0;
		packet.size = size;
		try {
			pendingPackets.put(packet);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Returns size even when the put was interrupted and the packet was not queued.
		return size;
	}

	public void close(boolean releaseResource) {
		if (PatchProxy.proxy(new Object[]{new Byte(releaseResource ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect,
				false, "d3dd433df5bfd9c21edf3ed3b6f5f4b9") != null) {
			return;
		}
		// With releaseResource true, the file is closed at once and a waiting acquire() is woken.
		// Otherwise the sender releases them itself after writing END_OF_STREAM.
		if (releaseResource)
			releaseResources();
		if (sender != null) {
			sender.close();
		}
	}

	private void releaseResources() {
		if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
				"d0ce058fa0318a6da129a08df9d722f8") != null) {
			return;
		}
		if (memoryFile != null) {
			memoryFile.close();
		}
		// Wakes a reader blocked in acquire() so it does not keep waiting on a closed file.
		synchronized (writeLock) {
			writeLock.notify();
		}
	}

	public class StreamSender extends Thread {
        public static ChangeQuickRedirect changeQuickRedirect;

        private AtomicBoolean closed = new AtomicBoolean();

		public StreamSender() {
			super("StreamSender_" + memoryName);
		}

		@Override
		public void run() {
			if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
					"6bbfd250579e9e7bfb78875d5e0e9efc") != null) {
				return;
			}
			// Keeps running after close() until the queue is empty, so packets written before
			// close are still sent.
			while (!closed.get() || pendingPackets.size() > 0) {
				try {
					synchronized (mLock) {
						// Waits while the reader has not yet released the previous packet.
						if (writeDone.get()) {
							try {
								mLock.wait();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					// 一直等待数据
					// Polls rather than blocks, so a close() while the queue is empty ends the loop.
					Packet packet = (Packet) ZeusTransformUtils.preCheckCast(pendingPackets.poll(100, TimeUnit.MILLISECONDS), Packet.class, "jaldalix.plugin.cloudgame");
					if (packet == null) {
						continue;
					}
					// 写入包头
					writeHeader(packet.size);
					// 写入数据
					memoryFile.writeBytes(packet.data, packet.offset, HEADER_SIZE, packet.size);
					// The packet returns to the pool once its bytes are in the file, and the pool
					// drops its data reference.
					Packet.recycle(packet);
					// 通知读线程
					synchronized (writeLock) {
						writeDone.set(true);
						writeLock.notify();
					}
				} catch (IOException | InterruptedException e) {
					e.printStackTrace();
					// This is StreamSender.close(), which only sets the flag; any queued packets
					// are still attempted.
					close();
				}
			}
			// 保证没有遗留数据之后，写入结束标志, 先等待读完成
			synchronized (mLock) {
				try {
					if (writeDone.get()) {
						mLock.wait();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				writeHeader(END_OF_STREAM);
			} catch (IOException e) {
				e.printStackTrace();
			}
			synchronized (writeLock) {
				writeDone.set(true);
				writeLock.notify();
			}
			// 确保END_OF_STREAM读取完成之前，不释放资源
			synchronized (mLock) {
				try {
					if (writeDone.get()) {
						mLock.wait();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			releaseResources();
		}

		private void writeHeader(int size) throws IOException {
			if (PatchProxy.proxy(new Object[]{new Integer(size)}, this, changeQuickRedirect, false,
					"6b292fb73b0b12c447b3efc35fcc186d") != null) {
				return;
			}
			((Buffer) sizeBuffer).clear();
			sizeBuffer.putInt(size);
			memoryFile.writeBytes(sizeBuffer.array(), 0, 0, HEADER_SIZE);
		}

		public void close() {
			if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
					"83f6587a1b2245a8df906a45bd66449c") != null) {
				return;
			}
			closed.set(true);
		}

	}

	public static class Packet {
        public static ChangeQuickRedirect changeQuickRedirect;

		/**
		 * Shared by all writers; access goes through the synchronized obtain() and recycle().
		 */
		private static LinkedList<Packet> pool = new LinkedList<>();

		private String from;
		private String to;

		private int size;
		private int offset;

		private byte[] data;

		private Packet() {
		}

		static synchronized Packet obtain() {
			PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true,
					"10e522e96ff910fe22702643fc455a22");
			if (result != null) {
				return (Packet) result.result;
			}
			// An empty pool yields a new Packet.
			return pool.size() > 0 ? (Packet) ZeusTransformUtils.preCheckCast(pool.poll(), Packet.class, "jaldalix.plugin.cloudgame") : new Packet();
		}

		static Packet obtainRouted(String from, String to) {
			PatchProxyResult result = PatchProxy.proxy(new Object[]{from, to}, null, changeQuickRedirect, true,
					"bf00a58563f691e851f40706f2d31a57");
			if (result != null) {
				return (Packet) result.result;
			}
			// Takes a pooled or new packet and sets its from and to fields.
			Packet packet = obtain();
			packet.from = from;
			packet.to = to;
			return packet;
		}

		static synchronized void recycle(Packet packet) {
			if (PatchProxy.proxy(new Object[]{packet}, null, changeQuickRedirect, true,
					"482bd2f57237d0d8d168fdf74eb2076f") != null) {
				return;
			}
			// data, size and offset are reset, while from and to are left as they were. The pool
			// keeps at most MAX_PACKETS packets, and extras are left to the garbage collector.
			packet.data = null;
			packet.size = 0;
			packet.offset = 0;
			if (pool.size() < MAX_PACKETS) {
				pool.offer(packet);
			}
		}
	}

}
