/** Archive 10: the title screen image and the chat-text code table. */
class TitleArchives {
	static ResourceRequest titleArchive;
}
