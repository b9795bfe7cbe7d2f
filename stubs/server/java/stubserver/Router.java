/*
 * Part of the backend stand-in (see StubServer): method and path pattern to handler.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Router {

	public interface Handler {
		Response handle(Request request);
	}

	private static class Route {
		final String method;
		final Pattern pattern;
		final Handler handler;

		Route(String method, Pattern pattern, Handler handler) {
			this.method = method;
			this.pattern = pattern;
			this.handler = handler;
		}
	}

	private final List<Route> routes = new ArrayList<Route>();

	/** method is GET, POST, PUT, DELETE or * for any; pathRegex must match the whole path. */
	public void add(String method, String pathRegex, Handler handler) {
		routes.add(new Route(method, Pattern.compile(pathRegex), handler));
	}

	Response dispatch(Request request) {
		for (Route route : routes) {
			if (!route.method.equals("*") && !route.method.equals(request.method)) {
				continue;
			}
			Matcher matcher = route.pattern.matcher(request.path);
			if (matcher.matches()) {
				String[] groups = new String[matcher.groupCount() + 1];
				for (int i = 0; i < groups.length; i++) {
					groups[i] = matcher.group(i);
				}
				request.groups = groups;
				return route.handler.handle(request);
			}
		}
		return Response.error(404, "no route for " + request.method + " " + request.path);
	}
}
