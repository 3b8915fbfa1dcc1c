/*
 * A small working replacement for the app's servers, for runs and tests: the account server
 * (login, auto-login, password reset, version check), the chat server (chats, messages, read
 * marks, contacts, profiles), the push server (WebSocket) and the file server (upload,
 * download), all on one HTTPS port of 127.0.0.1, and the conference server and its signalling
 * (Conferences, Signal), also on the conference port. It is no part of the app. It keeps users,
 * organisation groups, chats, messages and files in memory, seeded from seed.json, and pushes
 * to every connected client what changed (Store, HttpRoutes, Push). Its certificate
 * (server.p12) names every host the app calls; truststore.p12 is the client's side of it.
 *
 * Start it alone with: java -cp <classes>:<netty, gson> chatserver.ChatServer [port]  (443)
 * Tests: ChatServer server = ChatServer.start(port); … server.store() …; server.stop();
 */
package chatserver;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;

public class ChatServer {
    public static final int DEFAULT_PORT = 443;
    /** Password of server.p12 and truststore.p12. */
    public static final String STORE_PASSWORD = "chatserver";

    private final Store store = new Store();
    private final Push push = new Push(store);
    private final Conferences conferences = new Conferences(store, push);
    private final Signal signal = new Signal(conferences, store);
    private final HttpRoutes routes = new HttpRoutes(store, conferences, signal);
    private EventLoopGroup boss, workers;
    private Channel channel, conferenceChannel;

    public static void main(String[] args) throws Exception {
        ChatServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Chat server stand-in listening on https://127.0.0.1:" + server.port());
        server.channel.closeFuture().sync();
    }

    /**
     * Loads seed.json and listens on 127.0.0.1:port (0 picks a free port, see port()), and on the
     * conference server's port.
     */
    public static ChatServer start(int port) throws Exception {
        ChatServer server = new ChatServer();
        try (InputStream seed = ChatServer.class.getResourceAsStream("seed.json")) {
            server.store.load(seed);
        }
        server.listen(port);
        return server;
    }

    public Store store() {
        return store;
    }

    public Push push() {
        return push;
    }

    public int port() {
        return ((InetSocketAddress) channel.localAddress()).getPort();
    }

    public void stop() {
        channel.close().syncUninterruptibly();
        conferenceChannel.close().syncUninterruptibly();
        boss.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
        workers.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
    }

    private void listen(int port) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = ChatServer.class.getResourceAsStream("server.p12")) {
            keys.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, STORE_PASSWORD.toCharArray());
        SslContext ssl = SslContextBuilder.forServer(kmf).build();
        boss = new NioEventLoopGroup(1);
        workers = new NioEventLoopGroup();
        ServerBootstrap bootstrap = new ServerBootstrap().group(boss, workers).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(ssl.newHandler(ch.alloc()), new HttpServerCodec(),
                                new HttpObjectAggregator(64 << 20), new Handler());
                    }
                });
        channel = bootstrap.bind("127.0.0.1", port).sync().channel();
        conferenceChannel = bootstrap.bind("127.0.0.1", Conferences.PORT).sync().channel();
    }

    /**
     * HTTP requests go to the routes, the WebSocket upgrade at /ws and its frames to the push
     * channel, other upgrades to the conferences' signalling.
     */
    private class Handler extends SimpleChannelInboundHandler<Object> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, Object msg) {
            if (msg instanceof WebSocketFrame) {
                push.frame(ctx, (WebSocketFrame) msg);
                return;
            }
            FullHttpRequest req = (FullHttpRequest) msg;
            if ("websocket".equalsIgnoreCase(req.headers().get(HttpHeaderNames.UPGRADE))
                    && req.uri().startsWith("/ws")) {
                push.open(ctx, req);
            } else if ("websocket".equalsIgnoreCase(req.headers().get(HttpHeaderNames.UPGRADE))) {
                signal.open(ctx, req);
            } else {
                routes.handle(ctx, req);
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }
    }
}
