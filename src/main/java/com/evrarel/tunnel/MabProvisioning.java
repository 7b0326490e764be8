package com.evrarel.tunnel;

public class MabProvisioning {
    /** Told of the provisioning reply: whether one came, then its error code (0 on success). */
    public interface ReceiveProvInfoInterface {
        void responseReceived(boolean received);

        void getErrorCode(int errorCode);
    }
}
