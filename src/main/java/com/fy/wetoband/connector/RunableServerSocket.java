/*
 * Serves one accepted socket per thread by reading a 4-byte order code and answering from static
 * state in SystemConstants, then closing the socket. Orders 2 and 3 reply with the swap value
 * state and, when it is NORMAL, the parameter and the swap value; order 3 also empties the value.
 * Order 4 sends only the parameter. Order 6 reads an 8-byte key and blocks until a byte array
 * appears in that key's queue in RETURN_VALUE_MAP. Any other code gets the ORDER_ERROR state
 * value. Integers are converted to and from bytes by ConnectorUtils.
 */
package com.fy.wetoband.connector;

import com.fy.wetoband.bean.SwapValue;
import com.fy.wetoband.system.SystemConstants;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

/**
 * 单个请求处理线程类
 *
 */
public class RunableServerSocket extends Thread{
	
	private static Logger logger = Logger.getLogger(RunableServerSocket.class);
	
	/**
	 * The connection this thread owns; run closes it in its finally block whatever the handler
	 * did.
	 */
	Socket socket;
	
	public RunableServerSocket(Socket socket) {
		this.socket = socket;
	}

	@Override
	public void run() {
		try {			
			InputStream inputStream = socket.getInputStream();
			OutputStream outputStream = socket.getOutputStream();
			byte[] intByte = new byte[4];
			// readFully blocks until all 4 bytes arrive; if the client closes earlier it throws,
			// the catch below prints it, and the socket is closed without a reply.
			new DataInputStream(inputStream).readFully(intByte, 0, 4);
			int order = ConnectorUtils.getIntFromBytes(intByte);
			if(order == 2){
				//读取swapValue
				readSwapValue(inputStream, outputStream);
			}else if(order == 3){
				//读取swapValue后清空swapValue
				readSwapValueAndClean(inputStream, outputStream);
			}else if(order == 4){
				//读取swapValueParam
				readSwapValueParam(inputStream, outputStream);
			}else if(order == 6){
				//获取返回值
				getReturnValue(inputStream, outputStream);
			}else{
				// The 4-byte buffer that held the order is reused for the reply, so an unknown
				// order gets exactly four bytes back.
				ConnectorUtils.setIntToBytes(intByte, SwapValue.SwapValueState.ORDER_ERROR.getValue());
				outputStream.write(intByte);
				outputStream.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			//应答完成后关闭连接，客户端读到流结束
			try {
				socket.close();
			} catch (IOException e) {
				logger.error("关闭socket时发生异常", e);
			}
		}
	}
	
	/**
	 * 读取交换值消息处理程序
	 * @param inputStream
	 * @param outputStream
	 */
	private void readSwapValue(InputStream inputStream,OutputStream outputStream){
		ByteArrayInputStream byteArrayInputStream = null;
		try {			
			byte[] intByte = new byte[4];
			byte[] swapValue = null;
			String swapValueParam = null;
			int result;
			//与其他连接线程及工具的存取互斥
			synchronized(SystemConstants.class){
				if(SystemConstants.SWAP_VALUE_STATU == SwapValue.SwapValueState.NORMAL){
					// The array is copied inside the lock so the bytes written later, outside the
					// lock, match the state read here even if another thread replaces the shared
					// value meanwhile; it also keeps slow socket writes out of the lock.
					swapValue = SystemConstants.SWAP_VALUE.clone();
					swapValueParam = SystemConstants.SWAP_VALUE_PARAM;
				}
				// The state is read in the same lock as the value, so a NORMAL result always comes
				// with a non-null copy.
				result = SystemConstants.SWAP_VALUE_STATU.getValue();
			}
			ConnectorUtils.setIntToBytes(intByte, result);
			outputStream.write(intByte);
			// Only a NORMAL state is followed by a payload; any other state is answered with the
			// 4-byte state code alone.
			if(result == SwapValue.SwapValueState.NORMAL.getValue()){
				int length = -1;
				byte[] b = new byte[1024];
				//有参数时先发送参数长度和参数内容，否则发送-1
				if(swapValueParam != null){
					// The length sent is the UTF-8 byte count, not the character count: a
					// two-character Chinese parameter is sent with length 6.
					byte[] paramByte = swapValueParam.getBytes("UTF-8");
					ConnectorUtils.setIntToBytes(intByte, paramByte.length);
					outputStream.write(intByte);
					byteArrayInputStream = new ByteArrayInputStream(paramByte);
					while ((length = byteArrayInputStream.read(b)) != -1) {
						outputStream.write(b, 0, length);				
					}	
					byteArrayInputStream.reset();
					byteArrayInputStream.close();
				}else{
					ConnectorUtils.setIntToBytes(intByte, -1);
					outputStream.write(intByte);
				}				
				// The swap value has no length prefix; the client finds its end from the socket
				// being closed when run finishes.
				byteArrayInputStream = new ByteArrayInputStream(swapValue);
				while ((length = byteArrayInputStream.read(b)) != -1) {
					outputStream.write(b, 0, length);				
				}
			}
			outputStream.flush();
		} catch (Exception e) {
			logger.error("\u8bfb\u53d6\u5e76\u4f20\u8f93\u4ea4\u6362\u503c\u65f6\u53d1\u751f\u5f02\u5e38", e);
		}finally{
			if(byteArrayInputStream != null){
				try {
					byteArrayInputStream.close();
				} catch (IOException e) {
					logger.error("\u5173\u95edbyteArrayInputStream\u65f6\u53d1\u751f\u5f02\u5e38", e);
				}
			}
		}
	}
	
	/**
	 * 读取交换值消息后清空交换值消息处理程序
	 * @param inputStream
	 * @param outputStream
	 */
	private void readSwapValueAndClean(InputStream inputStream,OutputStream outputStream){
		ByteArrayInputStream byteArrayInputStream = null;
		try {			
			byte[] intByte = new byte[4];
			byte[] swapValue = null;
			String swapValueParam = null;
			int result;
			//读取与清空一起完成，与其他连接线程及工具的存取互斥
			synchronized(SystemConstants.class){
				if(SystemConstants.SWAP_VALUE_STATU == SwapValue.SwapValueState.NORMAL){
					swapValue = SystemConstants.SWAP_VALUE.clone();
					swapValueParam = SystemConstants.SWAP_VALUE_PARAM;
				}
				result = SystemConstants.SWAP_VALUE_STATU.getValue();
				// Emptying in the same lock as the read means two concurrent order-3 clients
				// cannot both receive the value; the second sees EMPTY and gets only the state
				// code.
				SystemConstants.SWAP_VALUE_STATU = SwapValue.SwapValueState.EMPTY;
				SystemConstants.SWAP_VALUE = null;
			}
			ConnectorUtils.setIntToBytes(intByte, result);
			outputStream.write(intByte);
			if(result == SwapValue.SwapValueState.NORMAL.getValue()){
				int length = -1;
				byte[] b = new byte[1024];
				//有参数时先发送参数长度和参数内容，否则发送-1
				if(swapValueParam != null){
					byte[] paramByte = swapValueParam.getBytes("UTF-8");
					ConnectorUtils.setIntToBytes(intByte, paramByte.length);
					outputStream.write(intByte);
					byteArrayInputStream = new ByteArrayInputStream(paramByte);
					while ((length = byteArrayInputStream.read(b)) != -1) {
						outputStream.write(b, 0, length);				
					}	
					byteArrayInputStream.reset();
					byteArrayInputStream.close();
				}else{
					ConnectorUtils.setIntToBytes(intByte, -1);
					outputStream.write(intByte);
				}				
				byteArrayInputStream = new ByteArrayInputStream(swapValue);
				while ((length = byteArrayInputStream.read(b)) != -1) {
					outputStream.write(b, 0, length);				
				}
			}
			outputStream.flush();
		} catch (Exception e) {
			logger.error("\u8bfb\u53d6\u5e76\u4f20\u8f93\u4ea4\u6362\u503c\u65f6\u53d1\u751f\u5f02\u5e38", e);
		}finally{
			if(byteArrayInputStream != null){
				try {
					byteArrayInputStream.close();
				} catch (IOException e) {
					logger.error("\u5173\u95edbyteArrayInputStream\u65f6\u53d1\u751f\u5f02\u5e38", e);
				}
			}
		}
	}
	
	/**
	 * 读取交换值参数消息处理程序
	 * @param inputStream
	 * @param outputStream
	 */
	private void readSwapValueParam(InputStream inputStream,OutputStream outputStream){
		ByteArrayInputStream byteArrayInputStream = null;
		try {			
			byte[] intByte = new byte[4];
			String swapValueParam = null;
			// The parameter is sent only while the state is NORMAL; in any other state the reply
			// is -1, even when a parameter string is set.
			if(SystemConstants.SWAP_VALUE_STATU == SwapValue.SwapValueState.NORMAL){
				swapValueParam = SystemConstants.SWAP_VALUE_PARAM;
			}
			//有参数时发送参数长度和参数内容，否则发送-1
			if(swapValueParam != null){
				byte[] paramByte = swapValueParam.getBytes("UTF-8");
				ConnectorUtils.setIntToBytes(intByte, paramByte.length);
				outputStream.write(intByte);
				byteArrayInputStream = new ByteArrayInputStream(paramByte);
				byte[] b = new byte[1024];
				int length = -1;
				while ((length = byteArrayInputStream.read(b)) != -1) {
					outputStream.write(b, 0, length);				
				}
			}else{
				ConnectorUtils.setIntToBytes(intByte, -1);
				outputStream.write(intByte);
			}
			outputStream.flush();
		} catch (Exception e) {
			logger.error("\u8bfb\u53d6\u5e76\u4f20\u8f93\u4ea4\u6362\u503c\u65f6\u53d1\u751f\u5f02\u5e38", e);
		}finally{
			if(byteArrayInputStream != null){
				try {
					byteArrayInputStream.close();
				} catch (IOException e) {
					logger.error("\u5173\u95edbyteArrayInputStream\u65f6\u53d1\u751f\u5f02\u5e38", e);
				}
			}
		}
	}
	
	/**
	 * 获取返回结果处理程序
	 * @param inputStream
	 * @param outputStream
	 */
	private void getReturnValue(InputStream inputStream,OutputStream outputStream){
		try {			
			byte[] intByte = new byte[4];
			byte[] longByte = new byte[8];
			//读取返回值的key
			new DataInputStream(inputStream).readFully(longByte, 0, 8);
			// Decodes the key big-endian: bytes 00 00 00 00 00 00 01 02 give (1 << 8) | 2 = 258;
			// masking with 0xff keeps negative bytes from sign-extending over higher bits.
			long key = 0;
			for(int i=0;i<8;i++){
				key <<= 8;
				key |= (longByte[i] & 0xff);
			}
			LinkedBlockingQueue<byte[]> queue = null;
			byte[] bs = null;
			// The lookup and insert happen under the map's lock, so two connections waiting on the
			// same key end up sharing one queue instead of each installing its own.
			synchronized(SystemConstants.RETURN_VALUE_MAP){
				if(SystemConstants.RETURN_VALUE_MAP.get(key) == null){
					queue = new LinkedBlockingQueue<byte[]>();
					SystemConstants.RETURN_VALUE_MAP.put(key, queue);
				}else{
					queue = SystemConstants.RETURN_VALUE_MAP.get(key);
				}
			}
			//阻塞获取
			try {
				// take waits with no timeout; the queue is left in the map, so a later request
				// with the same key waits on the same queue.
				bs = queue.take();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			//发送数据
			ConnectorUtils.setIntToBytes(intByte, bs.length);
			outputStream.write(intByte);
			byte[] b = new byte[1024];
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bs);
			int length = -1;
			while ((length = byteArrayInputStream.read(b)) != -1) {
				outputStream.write(b, 0, length);				
			}
			byteArrayInputStream.close();
			outputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
