package service;

import com.belnono.tunnel.service.UDPService;

import tunnel2.PacketForwarder;

// PacketForwarder's listener: its messages go to the service's log.
public class ServiceCallback implements PacketForwarder.Listener {
    public final UDPService service;

    public ServiceCallback(UDPService service) {
        this.service = service;
    }
}
