/**
 * The click mask of a component. The server may override it per component and dynamic child;
 * the overrides are BaseRecord nodes in client.nodeList under (packed id << 32) + child index
 * (ModelDefinition.removeByKey drops those of a closed group by the top 16 bits).
 */
class WidgetConfig {
	static int getFlags(SceneObjectDef component, byte guard) {
		BaseRecord override = (BaseRecord) client.nodeList.get(((long) (component.packedId * -1527602657) << 32) + ((long) (component.indexU * 124850183) & 0xFFFFFFFFL));
		return override != null ? override.slot : component.flagsBt * 16977877;
	}
}
