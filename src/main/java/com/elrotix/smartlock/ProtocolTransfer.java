/*
 * Builds the lock's binary packets from command tasks and parses received packets back into
 * response tasks, serving as the CmdService task transform. On the way out, toBuffer turns the
 * parameter string into bytes and encodeData puts an 11-byte data header in front of them. encode
 * then wraps that body in a packet header that ends with an XOR check byte. On the way in, decoder
 * checks the lengths, recomputes the check byte with createCheckValue, and reads back the same
 * data-header fields and the trailing parameters.
 */
package com.elrotix.smartlock;

import android.util.Log;

import com.elrotix.smartlock.Utils.CodeUtil;
import com.elrotix.smartlock.core.Constants;
import com.elrotix.smartlock.service.CmdService;
import com.elrotix.smartlock.task.CmdTask;
import com.elrotix.smartlock.task.ResponseTask;
import com.fenmeria.zhengxi.Utils.ArrayUtils;
import org.apache.mina.core.buffer.IoBuffer;

import java.net.ProtocolException;
import java.nio.ByteBuffer;

public class ProtocolTransfer implements CmdService.TaskTransform {
	private final static String TAG = ProtocolTransfer.class.getSimpleName();
	
	@Override
	public ResponseTask toTask(IoBuffer buf) {
		// The result is null when decoder throws on a bad length and also when decoder returns
		// null on a check-byte mismatch; the exception is only printed.
		ResponseTask task = null;
		try {
			task = decoder(buf);
		} catch (ProtocolException e) {
			e.printStackTrace();
		}
		return task;
	}


	@Override
	public IoBuffer toBuffer(CmdTask task) {
		IoBuffer msg = null;
		String p = task.getParams();
		// A task with null params yields a null buffer, not a packet with an empty payload.
		if (p != null) {
			byte[] params = CodeUtil.UTF8ToUnicode(p);
			msg = encodeData(params, task.getCmdIndex(), task.getCmdCode());
		}
		return msg;
	}

	public static IoBuffer encodeData(byte[] data, int cmdIndx, int cmdCode) {
		return encodeData(data, cmdIndx, (byte) 0, (byte) 0, cmdCode, (byte) 0, (byte) 0);
	}

	public static IoBuffer encodeData(byte[] data, int cmdIndx, byte cmdPriority, byte cmdType, int cmdCode, byte status,
			byte encodeType) {

		int dataLength = data != null ? data.length : 0;
		// [  4 ][  1   ][ 1 ][   2  ][ 1 ][ 1 ][ 1][ X  ]
		// [cmd][priority][czl][cmdcode][st][ec][le][data]
		IoBuffer dataBuffer = IoBuffer.allocate(dataLength + Constants.Packet.DATA_HEAD_MIN_LENGTH);
		dataBuffer.putInt(cmdIndx);
		dataBuffer.put(cmdPriority);
		dataBuffer.put(cmdType);
		dataBuffer.putShort((short) cmdCode);
		dataBuffer.put(status);
		dataBuffer.put(encodeType);
		// The params offset is always DATA_HEAD_MIN_LENGTH here, so the parameters start right
		// after the fixed fields; decoder skips extension bytes only when the offset is larger.
		dataBuffer.put(Constants.Packet.DATA_HEAD_MIN_LENGTH);

		if (data != null) {
			dataBuffer.put(data);
		}
		return encode(dataBuffer.array(), 0, null);
	}

	private static IoBuffer encode(byte[] data, int packageIndex, byte[] headExtend) {

		int headlength = Constants.Packet.HEAD_MIN_LENGTH + (headExtend == null ? 0 : headExtend.length);// 头部数据大小
		byte headLengthBt = (byte) headlength;

		IoBuffer bb = IoBuffer.allocate(data.length + headLengthBt);

		// Header bytes in order: flag, header length, body length (int), package index (int),
		// optional extension, and the check byte last.
		bb.put(Constants.Packet.HEAD_FLAG);
		bb.put(headLengthBt);
		bb.putInt(data.length);// 包数据大小（data长度）,dataLengthLength
		bb.putInt(packageIndex);// 包序号,packageIndexLength

		if (headExtend != null) {// 扩展数据 extend data
			bb.put(headExtend);
		}

		// 校验码
		int pos = bb.position();
		// createCheckValue reads from the current position, so rewinding to 0 makes it XOR every
		// header byte before the check slot; the reads leave the position back at pos, where the
		// check byte goes.
		bb.position(0);

		byte checkout = createCheckValue(bb, pos);
		bb.put(checkout);

		bb.put(data);

		return bb;
	}

	public static ResponseTask decoder(IoBuffer buffer) throws ProtocolException {
		int p = buffer.position();
		
		if (buffer.limit() - p < Constants.Packet.HEAD_MIN_LENGTH) {
			throw new ProtocolException("packet too short");
		}

		buffer.position(p + 1); // skip head
		byte headLength = buffer.get();// headerLength 2
		int dataLength = buffer.getInt();// dataLength 6
		buffer.getInt();// packageIndex

		// headLength is a signed byte, so a value above 127 reads as negative and fails the lower
		// bound; together these checks keep the header and the body between p and the limit before
		// any indexed read.
		if (headLength < Constants.Packet.HEAD_MIN_LENGTH || headLength > buffer.limit() - p || dataLength < Constants.Packet.DATA_HEAD_MIN_LENGTH
				|| dataLength > buffer.limit() - p - headLength) {
			throw new ProtocolException("invalid packet length");
		}

		// The check byte is the last header byte; the XOR covers the headLength - 1 bytes before
		// it, starting at p. A mismatch returns null instead of throwing.
		byte checkValue = buffer.get(p + headLength - 1);// checkout 10

		buffer.position(p);
		// check
		byte check = createCheckValue(buffer, headLength - 1);
		if (checkValue != check) {
			return null;
		}

		/** 数据主体PAY LOAD */
		buffer.position(p + Constants.Packet.HEAD_MIN_LENGTH);// skip headerLength
		ResponseTask task = new ResponseTask();
		if (headLength > Constants.Packet.HEAD_MIN_LENGTH) {
			byte[] headExtend = new byte[headLength - Constants.Packet.HEAD_MIN_LENGTH];// header lenght
			// Extension bytes are read only to move the position forward; their content is
			// discarded.
			buffer.get(headExtend);
		}

		int cmdIndx = buffer.getInt();
		buffer.get(); // priority, skipped
		byte cmdType = buffer.get();
		short cmdCode = buffer.getShort();
		byte status = buffer.get();
		byte encodeType = buffer.get();

		task.setCmdIndex(cmdIndx);
		task.setCmdType(cmdType);
		task.setCmdCode(cmdCode);
		task.setState(status);
		task.setEncodeType(encodeType);

		byte paramsOffet = buffer.get();

		if (paramsOffet > dataLength) {
			throw new ProtocolException("invalid params offset");
		}

		if (paramsOffet > Constants.Packet.DATA_HEAD_MIN_LENGTH) {// 还有扩展数据
			byte[] dataExpand = new byte[paramsOffet - Constants.Packet.DATA_HEAD_MIN_LENGTH];
			buffer.get(dataExpand);
		}

		// Whatever is left of the body is parameters. With no data extension the position is p +
		// headLength + 11, so dataLength 19 gives 19 - 11 = 8 parameter bytes.
		int paramsLength = headLength + dataLength - (buffer.position() - p);
		if (paramsLength > 0) {
			byte params[] = new byte[paramsLength];
			buffer.get(params);
			Log.d(TAG, buffer.toString());
			Log.d(TAG, "params size :" + params.length);
			Log.d(TAG, "params :" + ArrayUtils.bytes2HexString(params));
			task.setResponse(CodeUtil.UnicodeToUTF8(ByteBuffer.wrap(params)));
		}
		return task;
	}

	/**
	 * XOR of the next dataRange bytes read from the buffer.
	 *
	 * @param dataRange
	 *            IoBuffer 内部数据范围
	 */
	public static byte createCheckValue(IoBuffer data, int dataRange) {
		// Reads dataRange bytes from the current position and advances past them; the first byte
		// is read even when dataRange is below 1. For example, bytes 0x05 and 0x03 give 0x06.
		byte checkValue = data.get();
		for (int i = 1; i < dataRange; i++) {
			byte b = data.get();
			checkValue = (byte) (b ^ checkValue);
		}
		return checkValue;
	}

}
