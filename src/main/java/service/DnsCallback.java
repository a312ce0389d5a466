package service;

import com.belnono.tunnel.service.UDPService;

import tunnel2.DnsProxy;

// DnsProxy's listener: its messages go to the service's log.
public class DnsCallback implements DnsProxy.Listener {
    public final UDPService service;

    public DnsCallback(UDPService service) {
        this.service = service;
    }
}
