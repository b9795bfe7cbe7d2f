/*
 * Part of the backend stand-in (see StubServer): the community half: people and accounts
 * (CommunityPeople), outfits, likes and comments (CommunityOutfits), questions and answers
 * (CommunityAsk), sharing CommunityKit.
 */
package stubserver;

class CommunityRoutes {

	static void register(Router router, Store store) {
		CommunityKit kit = new CommunityKit(store);
		CommunityPeople.register(router, store, kit);
		CommunityOutfits.register(router, store, kit);
		CommunityAsk.register(router, store, kit);
	}
}
