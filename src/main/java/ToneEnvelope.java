/**
 * Piecewise-linear envelope over breakpoints held in times and amplitudes, both on a 0–65535
 * scale. The readers fill the breakpoints from a PacketBuffer, some first reading an attack byte
 * and two ints. reset rewinds playback, and each nextSample call yields one value, interpolated in
 * fixed point with 15 fractional bits. The default is a single ramp from 0 to 65535 across the
 * whole span.
 */
public class ToneEnvelope {

	int				position;
	int				step;
	int[]			amplitudes;
	int	sustainLength;
	int decayLength;
	int				attackLength;
	int				segmentEnd;
	int				segmentIndex;
	int				sampleCount;
	int[]			times;
	/**
	 * Starts at 2 to match the two default breakpoints.
	 */
	int	segmentCount	= 2;

	/**
	 * Reads a count byte, then that many time and amplitude pairs, replacing both arrays. A count
	 * of 0 leaves them empty, and nextSample then throws ArrayIndexOutOfBoundsException.
	 */
	final void readEnvelopeData( PacketBuffer buffer ) {
		segmentCount 	= buffer.readUByteSimple(-708666532);
		times 			= new int[ segmentCount ];
		amplitudes 		= new int[ segmentCount ];

		for( int i = 0; i < segmentCount; ++i ) {
			times[ i ] 		= buffer.readUShortSmartB((byte) 1);
			amplitudes[ i ] = buffer.readUShortSmartB((byte) 1);
		}
	}

	ToneEnvelope() {
		times 			= new int[ 2 ];
		amplitudes 		= new int[ 2 ];
		times[ 0 ] 		= 0;
		times[ 1 ] 		= 65535;
		amplitudes[ 0 ] = 0;
		amplitudes[ 1 ]	= 65535;
	}

	final void readSegments( PacketBuffer buffer ) {
		segmentCount 	= buffer.readUByteSimple( -1248684119 );
		times 			= new int[ segmentCount ];
		amplitudes 		= new int[ segmentCount ];

		for( int i = 0; i < segmentCount; ++i ) {
			times[ i ] 		= buffer.readUShortSmartB( (byte) 1 );
			amplitudes[ i ] = buffer.readUShortSmartB( (byte) 1 );
		}
	}

	/**
	 * Reads the attack byte and two ints before the breakpoints; the other header readers below
	 * read the same layout.
	 */
	final void readHeader( PacketBuffer buffer ) {
		attackLength 	= buffer.readUByteSimple(-932308383);
		sustainLength 	= buffer.readInt(507407598);
		decayLength 	= buffer.readInt(82990149);
		readSegments( buffer );
	}

	/**
	 * On reaching a segment end, position jumps to the next breakpoint's amplitude, and step
	 * spreads the change to the following one over the samples left. For sampleRate 100 with the
	 * default points, segmentEnd = 99 and step = (65535 << 15) / 99 = 21691423, so the output
	 * climbs by about 662 per call from 0. Past the last breakpoint the index stays clamped and
	 * position resets each call, holding 65535.
	 */
	final int nextSample( int sampleRate ) {
		if( sampleCount >= segmentEnd ) {
			position 		= amplitudes[ segmentIndex++ ] << 15;

			if( segmentIndex >= segmentCount ) {
				segmentIndex 	= segmentCount - 1;
			}

			segmentEnd 		= (int) ( times[ segmentIndex ] / 65536.0
					* sampleRate );
			if( segmentEnd > sampleCount ) {
				step 			= ( ( amplitudes[ segmentIndex ] << 15 ) - position )
						/ ( segmentEnd - sampleCount );
			}
		}

		position = position + step;
		sampleCount++;
		// Subtracting step returns the value before this call's increment and undoes any int wrap
		// the addition caused.
		return position - step >> 15;
	}

	/**
	 * Must run before a new pass, since nextSample keeps its place in these fields.
	 */
	final void reset() {
		segmentEnd 		= 0;
		segmentIndex 	= 0;
		step 			= 0;
		position 		= 0;
		sampleCount 	= 0;
	}

	final void readParameters( PacketBuffer buffer ) {
		attackLength 	= buffer.readUByteSimple(1771502933);
		sustainLength 	= buffer.readInt(-2137138079);
		decayLength 	= buffer.readInt(-906793580);
		readSegments( buffer );
	}

	final void decodeHeader(PacketBuffer buffer ) {
		attackLength 	= buffer.readUByteSimple(-307618735);
		sustainLength 	= buffer.readInt(-776197502);
		decayLength 	= buffer.readInt(-1193273636);
		readSegments( buffer );
	}

	final void parseHeader(PacketBuffer buffer ) {
		attackLength 	= buffer.readUByteSimple(713010734);
		sustainLength 	= buffer.readInt(-1215924861);
		decayLength 	= buffer.readInt(-1409750718);
		readSegments( buffer );
	}

	final void loadHeader(PacketBuffer buffer ) {
		attackLength 	= buffer.readUByteSimple(-1122952315);
		sustainLength 	= buffer.readInt(-795126427);
		decayLength 	= buffer.readInt(-896454120);
		readSegments( buffer );
	}

	final void readFormAndRange(PacketBuffer buffer ) {
		attackLength 	= buffer.readUByteSimple(-904401950);
		sustainLength 	= buffer.readInt(-899795589);
		decayLength 	= buffer.readInt(-937650022);
		readSegments( buffer );
	}

	/**
	 * Same computation as nextSample.
	 */
	final int nextSampleFast( int sampleRate ) {
		if( sampleCount >= segmentEnd ) {
			position 		= amplitudes[ segmentIndex++ ] << 15;
			if( segmentIndex >= segmentCount ) {
				segmentIndex = segmentCount - 1;
			}

			segmentEnd 		= (int) ( times[ segmentIndex ] / 65536.0
					* sampleRate );
			if( segmentEnd > sampleCount ) {
				step 			= ( ( amplitudes[ segmentIndex ] << 15 ) - position )
						/ ( segmentEnd - sampleCount );
			}
		}

		position = position + step;
		sampleCount++;
		return position - step >> 15;
	}
}
