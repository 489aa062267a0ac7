package com.syvevel.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.crypto.Cipher;

/**
 * Stand-in for the coin network's service, which can't be had: an address's unspent outputs, a
 * transaction's outputs with their scripts, the service's RSA public key, and the sending of a raw
 * transaction, kept per backend. The app reaches it through its setting coin.url
 * (http://coin.example/coin/ by default, which the proxy setting brings here like every host), and
 * it answers at the top level of the reply, without the backend's action/return wrapper. Values
 * are in satoshi (1e-8 of a coin). A wallet address (CoinActions) holds outputs that add up to the
 * balance its wallet shows; where a balance moved outside this service (a deposit, transfer_coin),
 * the address's outputs give way to one output of the balance.
 */
public class CoinNetwork {
    /** The path the service is served under, on whatever host. */
    static final String PATH = "/coin/";

    private static class Output {
        String txid;
        int vout;
        String address;
        BigDecimal value;
    }

    private static class State {
        final KeyPair keys;
        /** Unspent outputs by "txid:vout", oldest first. */
        final Map<String, Output> unspent = new LinkedHashMap<>();
        final Map<String, List<Output>> txs = new HashMap<>();
        int next = 1;

        State() throws Exception {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keys = generator.generateKeyPair();
        }
    }

    private static final Map<Backend, State> STATES = new WeakHashMap<>();

    private static State state(Backend b) throws Exception {
        synchronized (STATES) {
            State s = STATES.get(b);
            if (s == null) {
                s = new State();
                STATES.put(b, s);
            }
            return s;
        }
    }

    static boolean serves(String target) {
        return target.replaceFirst("^https?://[^/]*", "").startsWith(PATH);
    }

    static Map<String, Action> actions() {
        Map<String, Action> actions = new HashMap<>();
        actions.put("get_unspent_outputs", CoinNetwork::unspentOutputs);
        actions.put("get_script_pub_key", CoinNetwork::scriptPubKey);
        actions.put("get_pubkey", CoinNetwork::pubkey);
        actions.put("send_raw_tx", CoinNetwork::sendRawTx);
        return actions;
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte x : bytes) {
            text.append(String.format("%02x", x));
        }
        return text.toString();
    }

    private static byte[] sha256(String text) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
    }

    /** The pay-to-address script of an address: its hash between the script's opcodes. */
    private static String script(String address) throws Exception {
        return "76a914" + hex(sha256(address)).substring(0, 40) + "88ac";
    }

    private static long satoshi(BigDecimal value) {
        return value.movePointRight(8).longValue();
    }

    private static JSONObject error(String message) throws Exception {
        return new JSONObject().put("err_msg", message);
    }

    /** A new transaction paying each address its value, its outputs unspent. */
    private static String pay(State s, String seed, Map<String, BigDecimal> outputs) throws Exception {
        String txid = hex(sha256(seed + "#" + s.next++));
        List<Output> list = new ArrayList<>();
        for (Map.Entry<String, BigDecimal> e : outputs.entrySet()) {
            Output o = new Output();
            o.txid = txid;
            o.vout = list.size();
            o.address = e.getKey();
            o.value = e.getValue();
            list.add(o);
            s.unspent.put(txid + ":" + o.vout, o);
        }
        s.txs.put(txid, list);
        return txid;
    }

    /** The address's unspent outputs, a wallet address's first made to add up to its balance. */
    private static List<Output> outputs(State s, Backend b, String address) throws Exception {
        List<Output> list = new ArrayList<>();
        BigDecimal sum = BigDecimal.ZERO;
        for (Output o : s.unspent.values()) {
            if (o.address.equals(address)) {
                list.add(o);
                sum = sum.add(o.value);
            }
        }
        CoinActions.Bag bag = CoinActions.bagAt(b, address);
        if (bag != null && bag.count.compareTo(sum) != 0) {
            for (Output o : list) {
                s.unspent.remove(o.txid + ":" + o.vout);
            }
            list.clear();
            if (bag.count.signum() > 0) {
                Map<String, BigDecimal> deposit = new LinkedHashMap<>();
                deposit.put(address, bag.count);
                list.addAll(s.txs.get(pay(s, "deposit " + address, deposit)));
            }
        }
        return list;
    }

    static JSONObject unspentOutputs(JSONObject p, Backend b) throws Exception {
        State s = state(b);
        JSONArray list = new JSONArray();
        synchronized (CoinActions.class) {
            for (Output o : outputs(s, b, p.optString("address"))) {
                list.put(new JSONObject().put("tx_hash", o.txid).put("tx_output_n", o.vout).put("value", satoshi(o.value)));
            }
        }
        return new JSONObject().put("data", new JSONObject().put("total_count", list.length()).put("list", list));
    }

    static JSONObject scriptPubKey(JSONObject p, Backend b) throws Exception {
        State s = state(b);
        JSONArray outputs = new JSONArray();
        synchronized (CoinActions.class) {
            List<Output> tx = s.txs.get(p.optString("tx_id"));
            if (tx == null) {
                return error("交易不存在");
            }
            for (Output o : tx) {
                outputs.put(new JSONObject().put("addresses", new JSONArray().put(o.address))
                        .put("value", satoshi(o.value)).put("script_hex", script(o.address)));
            }
        }
        return new JSONObject().put("data", new JSONObject().put("hash", p.optString("tx_id")).put("outputs", outputs));
    }

    /** The public key as the app reads it: X.509 in Base64 between RSA PUBLIC KEY lines. */
    static JSONObject pubkey(JSONObject p, Backend b) throws Exception {
        String key = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII))
                .encodeToString(state(b).keys.getPublic().getEncoded());
        return new JSONObject().put("GetPubkey", "-----BEGIN RSA PUBLIC KEY-----\n" + key + "\n-----END RSA PUBLIC KEY-----");
    }

    /**
     * raw_tx is a JSON array of four texts: the outputs spent ([{"txid", "vout", "scriptPubKey"}]),
     * the outputs made ({address: value in coins}: the recipient's amount, the change back), the
     * signing keys (["Base64 of the RSA-encrypted JSON array of keys"], under the service's public
     * key) and that key. What the outputs made leave of the outputs spent is the fee.
     */
    static JSONObject sendRawTx(JSONObject p, Backend b) throws Exception {
        State s = state(b);
        String rawTx = p.optString("raw_tx");
        JSONArray raw = new JSONArray(rawTx);
        JSONArray inputs = new JSONArray(raw.getString(0));
        JSONObject made = new JSONObject(raw.getString(1));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, s.keys.getPrivate());
        try {
            // The wallet's coin list keeps no keys (the app sends ["null"]): the keys are read, not used.
            rsa.doFinal(Base64.getDecoder().decode(new JSONArray(raw.getString(2)).getString(0)));
        } catch (Exception e) {
            return error("签名无法解密");
        }
        synchronized (CoinActions.class) {
            List<Output> spent = new ArrayList<>();
            BigDecimal in = BigDecimal.ZERO;
            for (int i = 0; i < inputs.length(); i++) {
                JSONObject input = inputs.getJSONObject(i);
                String key = input.optString("txid") + ":" + input.optInt("vout");
                Output o = s.unspent.get(key);
                if (o != null) {
                    outputs(s, b, o.address);
                    o = s.unspent.get(key);
                }
                if (o == null || spent.contains(o)) {
                    return error("输出不存在或已花费");
                }
                spent.add(o);
                in = in.add(o.value);
            }
            Map<String, BigDecimal> outputs = new LinkedHashMap<>();
            BigDecimal out = BigDecimal.ZERO;
            for (Iterator<String> keys = made.keys(); keys.hasNext(); ) {
                String address = keys.next();
                BigDecimal value = new BigDecimal(made.get(address).toString()).setScale(8, RoundingMode.HALF_UP);
                if (value.signum() < 0) {
                    return error("余额不足");
                }
                outputs.put(address, value);
                out = out.add(value);
            }
            if (spent.isEmpty() || out.compareTo(in) > 0) {
                return error("余额不足");
            }
            for (String address : outputs.keySet()) {
                outputs(s, b, address);
            }
            for (Output o : spent) {
                s.unspent.remove(o.txid + ":" + o.vout);
                CoinActions.Bag bag = CoinActions.bagAt(b, o.address);
                if (bag != null) {
                    bag.count = bag.count.subtract(o.value).stripTrailingZeros();
                }
            }
            String txid = pay(s, rawTx, outputs);
            for (Map.Entry<String, BigDecimal> e : outputs.entrySet()) {
                CoinActions.Bag bag = CoinActions.bagAt(b, e.getKey());
                if (bag != null) {
                    bag.count = bag.count.add(e.getValue()).stripTrailingZeros();
                }
            }
            return new JSONObject().put("SendTx", new JSONArray().put(new JSONObject().put("txid", txid)));
        }
    }
}
