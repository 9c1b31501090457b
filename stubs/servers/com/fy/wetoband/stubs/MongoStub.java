/*
 * MongoDB replacement (no MongoDB server can be had here): de.bwaldvogel's mongo-java-server with
 * an in-memory backend, plus a SCRAM-SHA-1 handshake (saslStart / saslContinue) that accepts only
 * the configured user and password.
 */
package com.fy.wetoband.stubs;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.BinData;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import io.netty.channel.Channel;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class MongoStub extends MemoryBackend {

	/**
	 * Every handshake uses 4096 iterations, whereas a MongoDB server takes the count from its
	 * scramIterationCount setting.
	 */
	private static final int ITERATIONS = 4096;

	private final String user;
	private final String password;
	/** per connection: the client-first-bare and server-first messages, the salt, and whether the proof was checked */
	private final Map<Channel, Object[]> conversations = new ConcurrentHashMap<Channel, Object[]>();

	public MongoStub(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public static void start(String host, int port, String user, String password) {
		new MongoServer(new MongoStub(user, password)).bind(host, port);
	}

	@Override
	public Document handleCommand(Channel channel, String databaseName, String command, Document query) {
		// The user is matched whatever database is named, while a MongoDB server looks users up in
		// the authentication database.
		if ("saslStart".equals(command)) {
			String clientFirstBare = payload(query).substring(3);
			Map<String, String> attributes = attributes(clientFirstBare);
			if (!user.equals(attributes.get("n"))) {
				throw new MongoServerError(18, "Authentication failed.");
			}
			// A new random salt is drawn for each saslStart, while a MongoDB server keeps one salt
			// per user with its stored credentials.
			SecureRandom random = new SecureRandom();
			byte[] salt = new byte[16];
			random.nextBytes(salt);
			byte[] nonce = new byte[18];
			random.nextBytes(nonce);
			String serverFirst = "r=" + attributes.get("r") + Base64.getEncoder().encodeToString(nonce)
					+ ",s=" + Base64.getEncoder().encodeToString(salt) + ",i=" + ITERATIONS;
			conversations.put(channel, new Object[] {clientFirstBare, serverFirst, salt, false});
			return reply(false, serverFirst);
		}
		if ("saslContinue".equals(command)) {
			Object[] conversation = conversations.get(channel);
			if (conversation == null) {
				throw new MongoServerError(18, "Authentication failed.");
			}
			if ((Boolean) conversation[3]) {
				conversations.remove(channel);
				return reply(true, "");
			}
			String clientFinal = payload(query);
			Map<String, String> finalAttributes = attributes(clientFinal);
			String withoutProof = clientFinal.substring(0, clientFinal.lastIndexOf(",p="));
			String authMessage = conversation[0] + "," + conversation[1] + "," + withoutProof;
			byte[] salted = saltedPassword((byte[]) conversation[2]);
			byte[] clientKey = hmac(salted, "Client Key");
			byte[] clientSignature = hmac(sha1(clientKey), authMessage);
			byte[] proof = Base64.getDecoder().decode(finalAttributes.get("p"));
			for (int i = 0; i < proof.length; i++) {
				proof[i] ^= clientSignature[i];
			}
			if (!finalAttributes.get("r").equals(attributes((String) conversation[1]).get("r"))
					|| !MessageDigest.isEqual(proof, clientKey)) {
				conversations.remove(channel);
				throw new MongoServerError(18, "Authentication failed.");
			}
			conversation[3] = true;
			return reply(false, "v=" + Base64.getEncoder().encodeToString(hmac(hmac(salted, "Server Key"), authMessage)));
		}
		// Other commands reach the in-memory backend whether or not the connection has
		// authenticated, unlike a MongoDB server with access control enabled.
		return super.handleCommand(channel, databaseName, command, query);
	}

	private static String payload(Document query) {
		return new String(((BinData) query.get("payload")).getData(), StandardCharsets.UTF_8);
	}

	private static Map<String, String> attributes(String message) {
		Map<String, String> attributes = new HashMap<String, String>();
		for (String attribute : message.split(",")) {
			if (attribute.length() > 1 && attribute.charAt(1) == '=') {
				attributes.put(attribute.substring(0, 1), attribute.substring(2));
			}
		}
		return attributes;
	}

	private static Document reply(boolean done, String payload) {
		Document reply = new Document("conversationId", 1);
		reply.put("done", done);
		reply.put("payload", new BinData(payload.getBytes(StandardCharsets.UTF_8)));
		reply.put("ok", 1.0);
		return reply;
	}

	/** MongoDB's SCRAM-SHA-1 salts the hex MD5 of "user:mongo:password", not the password itself */
	private byte[] saltedPassword(byte[] salt) {
		try {
			StringBuilder digest = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest((user + ":mongo:" + password).getBytes(StandardCharsets.UTF_8))) {
				digest.append(String.format("%02x", b & 0xFF));
			}
			PBEKeySpec spec = new PBEKeySpec(digest.toString().toCharArray(), salt, ITERATIONS, 160);
			return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] hmac(byte[] key, String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key, "HmacSHA1"));
			return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] sha1(byte[] data) {
		try {
			return MessageDigest.getInstance("SHA-1").digest(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
