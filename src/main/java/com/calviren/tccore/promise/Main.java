/*
 * Runs a sample Promise chain in which each handler prints its own toString() value along with the
 * input it receives. The synchronous first handler prints 1111111 and returns AAAA. The first
 * async handler then prints aaaaaaa AAAA on a pool thread, sleeps three seconds and throws. That
 * failure skips the bbbbbbbbb and ccccc handlers, and Promise carries it down to the last promise
 * in the chain. There, the error handler prints 777777 error with the exception, and the finish
 * handler prints 6666666 null error with the same exception.
 */
package com.calviren.tccore.promise;

public class Main {
    public static void main(String ...args) {
        Promise.handle(new Handler<String>() {
            @Override
            public String handle() throws Throwable {
                // Inside the anonymous class, toString() resolves to this handler's own override,
                // so it prints 1111111 rather than anything from Main.
                System.out.println(toString());
                return "AAAA";
            }

            @Override
            public String toString() {
                return "1111111";
            }
        }).asyncThen(new AsyncThenHandler<Long, String>() {
            @Override
            public void handle(ResultHandler<Long> resultHandler, String s) throws Throwable {
                System.out.println(toString() + " " + s);
                Thread.sleep(3000);
                // Throwing here instead of calling resultHandler makes the pool task reject this
                // promise, which stops the chain.
                throw new NullPointerException("AAffffff");
            }

            @Override
            public String toString() {
                return "aaaaaaa";
            }
        }).then(new ThenHandler<String, Long>() {
            @Override
            public String handle(Long aLong) throws Throwable {
                System.out.println(toString() + " " + aLong);
                Thread.sleep(1000);
                return "AABBBBBBB";
            }

            @Override
            public String toString() {
                return "bbbbbbbbb";
            }
        }).asyncThen(new AsyncThenHandler<String, String>() {
            @Override
            public void handle(ResultHandler<String> resultHandler, String s) throws Throwable {
                System.out.println(toString() + " " + s);
                Thread.sleep(2000);
                resultHandler.resolve("AAABBBCCCCDDDDD");
            }

            @Override
            public String toString() {
                return "ccccc";
            }
        }).error(new ErrorHandler() {
            @Override
            public void handle(Throwable throwable) {
                System.out.println(toString() + " error " + throwable);
            }

            @Override
            public String toString() {
                return "777777";
            }
        }).finished(new FinishHandler<String>() {
            @Override
            public void handle(String ret, Throwable throwable) {
                System.out.println(toString() + " " + ret + " error " + throwable);
            }

            @Override
            public String toString() {
                return "6666666";
            }
        });
    }
}
