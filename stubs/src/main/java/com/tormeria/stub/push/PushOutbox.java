/** Stand-in for the push centre's store of sent codes: the last code sent to each phone number or mail address, in memory. */
package com.tormeria.stub.push;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

@Component
public class PushOutbox {

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new ConcurrentHashMap<>();

    /** The code last sent to this phone number or mail address (what its owner reads in the message). */
    public String codeSentTo(String address) {
        return codes.get(address);
    }

    String newCode(String address) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(address, code);
        return code;
    }

    /** A right code passes; with delete it is removed, so it passes only once. */
    boolean check(String address, String code, boolean delete) {
        if (address == null || code == null || !code.equals(codes.get(address))) {
            return false;
        }
        return !delete || codes.remove(address, code);
    }
}
