/*
 * Part of the backend stand-in (see StubServer): every area's routes, and the images.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class Routes {

	private Routes() {
	}

	static void registerAll(Router router, final Store store) {
		CommunityRoutes.register(router, store);
		ServiceRoutes.register(router, store);
		router.add("GET", "/images/([A-Za-z0-9_.-]+)", new Router.Handler() {
			@Override
			public Response handle(Request request) {
				File file = new File(store.imageDir, request.group(1));
				try {
					return Response.bytes(file.getName().endsWith(".png") ? "image/png" : "image/jpeg",
							Files.readAllBytes(file.toPath()));
				} catch (IOException e) {
					return Response.error(404, "no image " + request.group(1));
				}
			}
		});
	}
}
