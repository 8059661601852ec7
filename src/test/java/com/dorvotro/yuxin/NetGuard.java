package com.dorvotro.yuxin;

import java.net.InetAddress;
import java.net.SocketPermission;
import java.security.Permission;

/** JVM-wide guard (-Djava.security.manager=com.dorvotro.yuxin.NetGuard): any connect or DNS
 *  resolve to a host other than loopback throws SecurityException and is logged, so SDKs
 *  that phone home cannot reach the network from tests. Everything else is allowed. */
public class NetGuard extends SecurityManager {
  @Override public void checkPermission(Permission p) {
    if (p instanceof SocketPermission) {
      String a = p.getActions();
      if (a.contains("connect") || a.contains("resolve")) {
        String host = p.getName();
        int c = host.lastIndexOf(':');
        // Names are "host" or "host:port"; a bracketed IPv6 literal without a port ends in "]" and
        // is kept whole.
        if (c > 0 && !host.endsWith("]")) host = host.substring(0, c);
        if (!(host.equals("localhost") || host.startsWith("127.") || host.equals("[::1]")
            || host.equals("::1") || host.equals("[0:0:0:0:0:0:0:1]") || host.isEmpty())) {
          System.out.println("NETGUARD blocked " + a + " " + p.getName());
          throw new SecurityException("NetGuard: no network to " + p.getName());
        }
      }
    }
  }
  /**
   * The context form goes through the same check, so no connect slips past by that route.
   */
  @Override public void checkPermission(Permission p, Object ctx) { checkPermission(p); }
}
