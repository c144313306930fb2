/*
 * Builds a floating atoll settlement and the trade outposts around it during world generation, one
 * chunk at a time. The public (random, x, z) constructor makes one piece that covers the atoll
 * itself. createOutpostPieces adds one smaller piece per outpost centre, and every piece stores
 * the atoll's x and z. postProcess runs once for each chunk a piece touches. It rebuilds the whole
 * layout from a seed fixed by the atoll position and writes only the blocks inside that chunk's
 * box, so every random draw must come in the same order in each call. getOutpostCenters gives the
 * same outpost positions to piece creation, to building and to the chunk test.
 */
package com.brileria.waterworldatoll.worldgen;

import com.brileria.waterworldatoll.WaterWorldAtollMod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.vehicle.boat.Boat;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.WeatheringCopper;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

public class AtollStructurePiece extends StructurePiece {

	/**
	 * Half-width of the core piece's box. The hull scan reaches at most radius + 4 = 28 + 4 = 32
	 * from the centre, so the whole atoll fits.
	 */
	private static final int CORE_EXTENT = 32;
	/**
	 * Half-width of each outpost piece's box. The widest outpost part, the strut cone, reaches 5
	 * from the centre, inside this ±6.
	 */
	private static final int OUTPOST_EXTENT = 6;

	/**
	 * Looks the oak boat type up by its default-namespace id on every call. The cast is unchecked
	 * because the entity registry holds wildcard-typed EntityType values.
	 */
	@SuppressWarnings("unchecked")
	private static EntityType<Boat> oakBoatType() {
		return (EntityType<Boat>) BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.withDefaultNamespace("oak_boat"));
	}

	/**
	 * Same registry lookup as the boat helper, for the villager type. Every villager spawned by
	 * this piece is created from it.
	 */
	@SuppressWarnings("unchecked")
	private static EntityType<Villager> villagerType() {
		return (EntityType<Villager>) BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.withDefaultNamespace("villager"));
	}

	/**
	 * Each copper helper picks one weathering stage of a copper block family on every call.
	 * Callers then take defaultBlockState() of the result.
	 */
	private static Block cutCopper() {
		return Blocks.CUT_COPPER.weathering().pick(WeatheringCopper.WeatherState.UNAFFECTED);
	}

	private static Block exposedCutCopper() {
		return Blocks.CUT_COPPER.weathering().pick(WeatheringCopper.WeatherState.EXPOSED);
	}

	private static Block weatheredCutCopper() {
		return Blocks.CUT_COPPER.weathering().pick(WeatheringCopper.WeatherState.WEATHERED);
	}

	private static Block oxidizedCutCopper() {
		return Blocks.CUT_COPPER.weathering().pick(WeatheringCopper.WeatherState.OXIDIZED);
	}

	private static Block weatheredCopper() {
		return Blocks.COPPER_BLOCK.weathering().pick(WeatheringCopper.WeatherState.WEATHERED);
	}

	private static Block oxidizedCopper() {
		return Blocks.COPPER_BLOCK.weathering().pick(WeatheringCopper.WeatherState.OXIDIZED);
	}

	private static Block exposedCutCopperSlab() {
		return Blocks.CUT_COPPER_SLAB.weathering().pick(WeatheringCopper.WeatherState.EXPOSED);
	}

	private static Block weatheredCutCopperSlab() {
		return Blocks.CUT_COPPER_SLAB.weathering().pick(WeatheringCopper.WeatherState.WEATHERED);
	}

	private static Block oxidizedCutCopperSlab() {
		return Blocks.CUT_COPPER_SLAB.weathering().pick(WeatheringCopper.WeatherState.OXIDIZED);
	}

	/**
	 * These helpers pick the dyed variant of a wool or bed family by DyeColor.
	 */
	private static Block grayWool() {
		return Blocks.WOOL.pick(DyeColor.GRAY);
	}

	private static Block blackWool() {
		return Blocks.WOOL.pick(DyeColor.BLACK);
	}

	private static Block redBed() {
		return Blocks.BED.pick(DyeColor.RED);
	}

	/**
	 * Atoll centre, stored in outpost pieces too. postProcess derives every seed and position from
	 * these two values.
	 */
	private final int x;
	private final int z;

	/**
	 * Core piece: ±32 in x and z and y 45 to 80. That is tall enough for the highest core part, a
	 * watchtower roof at 62 + 10 + 3 = 75.
	 */
	public AtollStructurePiece(RandomSource random, int x, int z) {
		this(x, z, new BoundingBox(
				x - CORE_EXTENT,
				45,
				z - CORE_EXTENT,
				x + CORE_EXTENT,
				80,
				z + CORE_EXTENT));
	}

	/**
	 * Genre depth 0 and a fixed NORTH orientation. postProcess adds its offsets straight to x and
	 * z and never rotates them.
	 */
	private AtollStructurePiece(int x, int z, BoundingBox boundingBox) {
		super(WaterWorldAtollMod.ATOLL_PIECE_TYPE, 0, boundingBox);
		this.x = x;
		this.z = z;
		this.setOrientation(Direction.NORTH);
	}

	/**
	 * Each outpost piece keeps the atoll's x and z rather than its own centre, so postProcess
	 * recomputes the centres. The box is ±6 around one centre and spans y 45 to 82, enough for the
	 * roof and chimney at y 81. Centres lie about 39 or more blocks from the atoll, so such a box
	 * never holds the atoll centre, and that sends these pieces down the outpost branch.
	 */
	public static List<AtollStructurePiece> createOutpostPieces(int atollX, int atollZ) {
		List<AtollStructurePiece> pieces = new ArrayList<>();
		for (BlockPos center : getOutpostCenters(atollX, atollZ)) {
			pieces.add(new AtollStructurePiece(atollX, atollZ, new BoundingBox(
					center.getX() - OUTPOST_EXTENT,
					45,
					center.getZ() - OUTPOST_EXTENT,
					center.getX() + OUTPOST_EXTENT,
					82,
					center.getZ() + OUTPOST_EXTENT)));
		}
		return pieces;
	}

	/**
	 * Rebuilds a saved piece. The superclass constructor reads its own data from the tag, and a
	 * missing AtollX or AtollZ reads as 0.
	 */
	public AtollStructurePiece(StructurePieceSerializationContext context, CompoundTag tag) {
		super(WaterWorldAtollMod.ATOLL_PIECE_TYPE, tag);
		this.x = tag.getIntOr("AtollX", 0);
		this.z = tag.getIntOr("AtollZ", 0);
	}

	@Override
	protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
		// These keys must match the ones the tag constructor reads back.
		tag.putInt("AtollX", this.x);
		tag.putInt("AtollZ", this.z);
	}

	/**
	 * Writes only when pos lies inside box, the chunk area handed to postProcess, so each call
	 * fills just its own chunk. Flag 2 is the level's client-update flag.
	 */
	private void setBlockHelper(WorldGenLevel level, BlockPos pos, BlockState state, BoundingBox box) {
		if (box.isInside(pos)) {
			level.setBlock(pos, state, 2);
		}
	}

	/**
	 * Outside box this reports void air, which counts as air. The downward chain and stilt loops
	 * therefore treat such cells as empty and keep descending, while setBlockHelper skips writing
	 * them.
	 */
	private BlockState getBlockStateSafe(WorldGenLevel level, BlockPos pos, BoundingBox box) {
		if (box.isInside(pos)) {
			return level.getBlockState(pos);
		}
		return Blocks.VOID_AIR.defaultBlockState();
	}

	@Override
	public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator, RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pos) {
		// Sea surface. Decks, rafts, stilts and most fixed heights below are set relative to this
		// y.
		int waterLevel = 62;

		// Core-or-outpost test. Only the core piece's box holds the atoll centre at y 62, because
		// outpost boxes are ±6 around centres that lie far from it.
		if (this.getBoundingBox().isInside(new BlockPos(this.x, waterLevel, this.z))) {
			// Seed derived from the atoll position so every chunk builds the same layout
			long seed = (long) this.x * 341873128712L ^ (long) this.z * 132897987541L;
			// Every later core draw comes from this one stream, and none may depend on the chunk
			// box. A draw made only in some chunks would shift all later draws and split the
			// layout at chunk borders.
			RandomSource seededRandom = RandomSource.create(seed);

			// Randomize the size of the raft for this specific atoll
			int radius = 18 + seededRandom.nextInt(11); // Size ranges from 18 to 28
			// Wall band width. A column is hull when its distance d satisfies deformedRadius - 2
			// <= d <= deformedRadius.
			int thickness = 2;

			// Reserve the entrance angle so huts and towers keep clear of it
			List<Double> occupiedAngles = new ArrayList<>();
			// 1.5π is north in the [0, 2π) range that tower angles are drawn from; atan2 gives
			// -π/2 for a column with negative dz and zero dx.
			occupiedAngles.add(Math.PI * 1.5);

			// Create a randomized topline for the hull walls
			int segments = 8 + seededRandom.nextInt(5); // 8 to 12 segments
			// Top heights of the hull walls, one per equal slice of the full circle, counted from
			// angle -π.
			int[] segmentHeights = new int[segments];
			for (int s = 0; s < segments; s++) {
				segmentHeights[s] = 64 + seededRandom.nextInt(5); // Base height is 64, varies 64-68
				if (seededRandom.nextFloat() < 0.20F) {
					segmentHeights[s] += 2; // Peaks up to 70
				}
			}

			// The scan is ±(radius + 4). The three wave terms add at most 1.5 + 1 + 0.5 = 3, so
			// the band never leaves the scan or the ±32 box.
			for (int dx = -radius - 4; dx <= radius + 4; dx++) {
				for (int dz = -radius - 4; dz <= radius + 4; dz++) {
					double dist = Math.sqrt(dx * dx + dz * dz);

					double angle = Math.atan2(dz, dx);
					// Example: radius 20 at angle 0 gives 20 + 0 + 1·cos 0 + 0 = 21, so the band
					// there covers distances 19 to 21.
					double deformedRadius = radius + Math.sin(angle * 3.0) * 1.5 + Math.cos(angle * 5.0) * 1.0 + Math.sin(angle * 2.0) * 0.5;

					// Only the hollow wall band
					if (dist >= deformedRadius - thickness && dist <= deformedRadius) {

						// Entrance cut-out (north side)
						if (dz < -deformedRadius + 4.0 && Math.abs(dx) <= 2) {
							// Clear the opening: water up to the surface, air above
							for (int y = waterLevel - 3; y <= 67; y++) {
								// The lane takes band columns with |dx| <= 2 whose dz lies within
								// 4 of -deformedRadius, a five-wide cut through the north wall.
								// Clearing y 59 to 67 removes the wall above y 58.
								BlockPos clearPos = new BlockPos(this.x + dx, y, this.z + dz);
								this.setBlockHelper(level, clearPos, y <= waterLevel ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState(), box);
							}
							// Keep the underwater part of the wall below the entrance (y 52 to 58)
							for (int y = 52; y <= 58; y++) {
								BlockPos wallPos = new BlockPos(this.x + dx, y, this.z + dz);
								// The palette draw runs for all seven cells whether or not they
								// lie in this chunk, which keeps the stream aligned.
								this.setBlockHelper(level, wallPos, getUnderwaterWallBlock(seededRandom), box);
							}
							// Skips the hull column and its anchor-chain roll, so lane columns
							// never take those draws.
							continue;
						}

						// Hull walls, height taken from the segment this angle falls into
						int segmentIndex = (int) Math.floor((angle + Math.PI) / ((2 * Math.PI) / segments));
						int topY = segmentHeights[Math.max(0, Math.min(segmentIndex, segments - 1))];

						for (int y = 52; y <= topY; y++) {
							BlockPos wallPos = new BlockPos(this.x + dx, y, this.z + dz);
							// Cells below y 62 take the underwater palette and cells from 62 up
							// take the scrap palette, one draw each.
							BlockState scrapState = y < waterLevel ? getUnderwaterWallBlock(seededRandom) : getRandomScrapBlock(seededRandom);
							this.setBlockHelper(level, wallPos, scrapState, box);
						}

						// Low-chance anchor chains running from hull scrap down to sea floor
						if (seededRandom.nextFloat() < 0.03F) {
							// About 3% of hull columns get a chain from y 51, just under the wall
							// base at 52, down to 45. The raw iron below then replaces its bottom
							// link at 45.
							for (int y = 51; y >= 45; y--) {
								BlockPos chainPos = new BlockPos(this.x + dx, y, this.z + dz);
								this.setBlockHelper(level, chainPos, Blocks.IRON_CHAIN.defaultBlockState(), box);
							}
							this.setBlockHelper(level, new BlockPos(this.x + dx, 45, this.z + dz), Blocks.RAW_IRON_BLOCK.defaultBlockState(), box);
						}
					}
				}
			}

			// ================= VILLAGERS STANDING WATCH ON TOP OF THE HULL WALL =================
			if (!level.isClientSide()) {
				// Six base angles, and at most six observers, so o % length never repeats an
				// angle. Each observer gets up to ±0.05 rad of jitter, drawn before the box test.
				double[] observerAngles = {
						Math.PI / 4.0,
						3.0 * Math.PI / 4.0,
						5.0 * Math.PI / 4.0,
						7.0 * Math.PI / 4.0,
						0.0,
						Math.PI
				};
				int observerCount = seededRandom.nextInt(3) + 4; // Spawn 4 to 6 observers
				for (int o = 0; o < observerCount; o++) {
					double oAngle = observerAngles[o % observerAngles.length] + (seededRandom.nextDouble() * 0.1 - 0.05);
					double oCos = Math.cos(oAngle);
					double oSin = Math.sin(oAngle);

					// Same deformation formula as the hull, so the observer stands over the band
					// computed for that direction.
					double oDeformedRadius = radius + Math.sin(oAngle * 3.0) * 1.5 + Math.cos(oAngle * 5.0) * 1.0 + Math.sin(oAngle * 2.0) * 0.5;
					// Place 1 block inside the rim, rounded: truncation could pull the column off
					// the two-block wall band
					int odx = (int) Math.round(oCos * (oDeformedRadius - 1.0));
					int odz = (int) Math.round(oSin * (oDeformedRadius - 1.0));

					// The hull's height at the column stood on: its segment comes from atan2, as the
					// hull's does, since oAngle runs past π.
					int oSegmentIndex = (int) Math.floor((Math.atan2(odz, odx) + Math.PI) / ((2 * Math.PI) / segments));
					int oTopY = segmentHeights[Math.max(0, Math.min(oSegmentIndex, segments - 1))];

					// One above the segment's top, on the wall crest. Only the chunk holding this
					// cell spawns the villager.
					BlockPos spawnPos = new BlockPos(this.x + odx, oTopY + 1, this.z + odz);
					if (box.isInside(spawnPos)) {
						// Kept from despawning, finalized for the local difficulty, then given the
						// fisherman profession. The profession is written after finalizeSpawn,
						// before the villager is added.
						Villager observer = villagerType().create(level.getLevel(), EntitySpawnReason.STRUCTURE);
						if (observer != null) {
							observer.setPos(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5);
							observer.setPersistenceRequired();
							observer.finalizeSpawn(level, level.getCurrentDifficultyAt(spawnPos), EntitySpawnReason.STRUCTURE, null);
							observer.setVillagerData(observer.getVillagerData().withProfession(level.registryAccess().lookupOrThrow(Registries.VILLAGER_PROFESSION).getOrThrow(VillagerProfession.FISHERMAN)));
							observer.setVillagerXp(1);
							level.addFreshEntity(observer);
						}
					}
				}
			}

			// ================= NORTH GATE =================
			double northAngle = -Math.PI / 2.0;
			// At -π/2 the terms give sin(-3π/2)·1.5 = 1.5, cos(-5π/2) = 0 and sin(-π)·0.5 = 0, so
			// the north rim sits at radius + 1.5.
			double northDeformedRadius = radius + Math.sin(northAngle * 3.0) * 1.5 + Math.cos(northAngle * 5.0) * 1.0 + Math.sin(northAngle * 2.0) * 0.5;
			// Truncating and adding 1 puts the gate row inside the band. Example: radius 20 gives
			// z - 21 + 1 = z - 20, within the band from z - 21.5 to z - 19.5.
			int gateZ = this.z - (int) northDeformedRadius + 1;

			// Raw iron pillars, 8 blocks high
			for (int y = waterLevel; y <= 69; y++) {
				// The pillars at dx ±3 stand just outside the five-wide lane, on hull columns,
				// from the surface to y 69.
				this.setBlockHelper(level, new BlockPos(this.x - 3, y, gateZ), Blocks.RAW_IRON_BLOCK.defaultBlockState(), box);
				this.setBlockHelper(level, new BlockPos(this.x + 3, y, gateZ), Blocks.RAW_IRON_BLOCK.defaultBlockState(), box);
			}

			// Raw iron lintel across the top
			for (int dx = -3; dx <= 3; dx++) {
				this.setBlockHelper(level, new BlockPos(this.x + dx, 69, gateZ), Blocks.RAW_IRON_BLOCK.defaultBlockState(), box);
			}
			// Iron bars fortified gate
			for (int dx = -2; dx <= 2; dx++) {
				// Bars fill y 67 and 68 across the lane; y 66 gets bars only at the edges, dx ±2.
				this.setBlockHelper(level, new BlockPos(this.x + dx, 68, gateZ), Blocks.IRON_BARS.defaultBlockState(), box);
				this.setBlockHelper(level, new BlockPos(this.x + dx, 67, gateZ), Blocks.IRON_BARS.defaultBlockState(), box);
				if (Math.abs(dx) == 2) {
					this.setBlockHelper(level, new BlockPos(this.x + dx, 66, gateZ), Blocks.IRON_BARS.defaultBlockState(), box);
				}
			}
			// Chains and hanging lanterns
			this.setBlockHelper(level, new BlockPos(this.x - 2, 68, gateZ), Blocks.IRON_CHAIN.defaultBlockState(), box);
			this.setBlockHelper(level, new BlockPos(this.x + 2, 68, gateZ), Blocks.IRON_CHAIN.defaultBlockState(), box);
			// The lanterns hang under the edge bars at y 66. The two chains just above replace the
			// dx ±2 bars at y 68.
			this.setBlockHelper(level, new BlockPos(this.x - 2, 65, gateZ), Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true), box);
			this.setBlockHelper(level, new BlockPos(this.x + 2, 65, gateZ), Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true), box);


			// 1. Central round platform
			for (int dx = -3; dx <= 3; dx++) {
				for (int dz = -3; dz <= 3; dz++) {
					// dx² + dz² <= 9 gives a disk of 29 cells. Each cell takes three draws in
					// fixed order: deck, the y 61 fill and the y 60 barrel roll.
					if (dx * dx + dz * dz <= 9) {
						BlockState deckState = seededRandom.nextFloat() < 0.6F ? exposedCutCopper().defaultBlockState() : Blocks.SPRUCE_PLANKS.defaultBlockState();
						this.setBlockHelper(level, new BlockPos(this.x + dx, waterLevel, this.z + dz), deckState, box);
						// Clears headroom above the deck.
						this.setBlockHelper(level, new BlockPos(this.x + dx, 63, this.z + dz), Blocks.AIR.defaultBlockState(), box);

						BlockPos under1 = new BlockPos(this.x + dx, 61, this.z + dz);
						BlockPos under2 = new BlockPos(this.x + dx, 60, this.z + dz);

						// Barrels or mud landfill under platform decks
						if (seededRandom.nextFloat() < 0.7F) {
							this.setBlockHelper(level, under1, Blocks.BARREL.defaultBlockState(), box);
						} else {
							this.setBlockHelper(level, under1, Blocks.MUD.defaultBlockState(), box);
						}

						if (seededRandom.nextFloat() < 0.4F) {
							this.setBlockHelper(level, under2, Blocks.BARREL.defaultBlockState(), box);
						}
					}
				}
			}

			// 2. Inner ring walkway at deck level, leaving the entrance lane open
			for (int dx = -radius - 4; dx <= radius + 4; dx++) {
				for (int dz = -radius - 4; dz <= radius + 4; dz++) {
					double dist = Math.sqrt(dx * dx + dz * dz);
					double angle = Math.atan2(dz, dx);
					double deformedRadius = radius + Math.sin(angle * 3.0) * 1.5 + Math.cos(angle * 5.0) * 1.0 + Math.sin(angle * 2.0) * 0.5;
					double ringRadiusMin = deformedRadius - 6.0;
					double ringRadiusMax = deformedRadius - 5.0;
					// A ring one block wide, 5 to 6 inside the rim. The last test skips the north
					// half where |dx| <= 5, an 11-wide gap around the entrance lane.
					if (dist >= ringRadiusMin && dist <= ringRadiusMax && (dz >= 0 || Math.abs(dx) > 5)) {
						BlockPos walkwayPos = new BlockPos(this.x + dx, waterLevel, this.z + dz);
						// Same three-draw order per cell as the central platform, with a 30%
						// barrel roll at the lower level.
						BlockState deckState = seededRandom.nextFloat() < 0.6F ? weatheredCutCopper().defaultBlockState() : Blocks.SPRUCE_PLANKS.defaultBlockState();
						this.setBlockHelper(level, walkwayPos, deckState, box);
						this.setBlockHelper(level, walkwayPos.above(), Blocks.AIR.defaultBlockState(), box);

						BlockPos under1 = walkwayPos.below();
						BlockPos under2 = under1.below();
						if (seededRandom.nextFloat() < 0.7F) {
							this.setBlockHelper(level, under1, Blocks.BARREL.defaultBlockState(), box);
						} else {
							this.setBlockHelper(level, under1, Blocks.MUD.defaultBlockState(), box);
						}
						if (seededRandom.nextFloat() < 0.3F) {
							this.setBlockHelper(level, under2, Blocks.BARREL.defaultBlockState(), box);
						}
					}
				}
			}

			// 3. Broken upper walkway of slabs above the ring
			for (int dx = -radius - 4; dx <= radius + 4; dx++) {
				for (int dz = -radius - 4; dz <= radius + 4; dz++) {
					double dist = Math.sqrt(dx * dx + dz * dz);
					double angle = Math.atan2(dz, dx);
					double deformedRadius = radius + Math.sin(angle * 3.0) * 1.5 + Math.cos(angle * 5.0) * 1.0 + Math.sin(angle * 2.0) * 0.5;
					double ringRadiusMin = deformedRadius - 6.0;
					double ringRadiusMax = deformedRadius - 5.0;
					if (dist >= ringRadiusMin && dist <= ringRadiusMax && (dz >= 0 || Math.abs(dx) > 5)) {
						// This fixed wave of the angle, not a draw, decides where the upper slab
						// walk exists. At angle 0 it is sin 0 + cos 0 = 1 > 0.2, so the east side
						// has slabs.
						double noise = Math.sin(angle * 3.0) + Math.cos(angle * 2.0);
						if (noise > 0.2) {
							BlockPos walkwayPos = new BlockPos(this.x + dx, 67, this.z + dz);
							this.setBlockHelper(level, walkwayPos, Blocks.SPRUCE_SLAB.defaultBlockState(), box);
							// The bar roll is drawn only for slab cells, which are the same in
							// every call.
							if (seededRandom.nextFloat() < 0.3F) {
								this.setBlockHelper(level, walkwayPos.above(), Blocks.IRON_BARS.defaultBlockState(), box);
							}
						}
					}
				}
			}

			// 4. Villager huts spread along the ring, skipping the entrance arc
			int hutCount = 4 + seededRandom.nextInt(4);
			// -0.97 is 0.6 - π/2 and 4.11 is 3π/2 - 0.6, so the span is about 5.08 rad. The 1.2
			// rad left over is centred on north, 3π/2.
			double startAngle = -0.9707963267948966;
			double endAngle = 4.11238898038469;
			double angleSpan = endAngle - startAngle;
			for (int i = 0; i < hutCount; i++) {
				// Each hut sits at the centre of its slice plus up to ±0.05 rad. With 4 huts each
				// slice is about 1.27 rad, so the first lands near -0.97 + 0.64 = -0.33. Every hut
				// angle is then reserved for the tower spacing test.
				double angle = startAngle + (i + 0.5) * (angleSpan / hutCount) + (seededRandom.nextDouble() * 0.1 - 0.05);
				occupiedAngles.add(angle);
				double cos = Math.cos(angle);
				double sin = Math.sin(angle);
				double hRadius = radius + Math.sin(angle * 3.0) * 1.5 + Math.cos(angle * 5.0) * 1.0 + Math.sin(angle * 2.0) * 0.5;
				// Four inside the rim, truncated toward zero.
				int hdx = (int) (cos * (hRadius - 4.0));
				int hdz = (int) (sin * (hRadius - 4.0));
				// Half the huts are raised. This draw comes before buildHouse's own draws.
				boolean elevated = seededRandom.nextFloat() < 0.5F;
				// Elevated huts sit six above the deck: the stilt and ladder cover 62 to 66, under
				// the landing slab at 67.
				int floorY = elevated ? 68 : waterLevel;
				BlockPos hutPos = new BlockPos(this.x + hdx, floorY, this.z + hdz);
				// The house floor is at hutPos.y + 1: y 63 on the deck, 69 when raised.
				BlockPos houseCenter = hutPos.above();

				// Door faces the atoll center
				int doorDx;
				int doorDz;
				// The door goes on the axis where the hut lies further out, on the side facing the
				// centre; a tie goes to z. Example: hdx = 10, hdz = -4 gives doorDx = -2, doorDz =
				// 0.
				if (Math.abs(hdx) > Math.abs(hdz)) {
					doorDx = hdx > 0 ? -2 : 2;
					doorDz = 0;
				} else {
					doorDx = 0;
					doorDz = hdz > 0 ? -2 : 2;
				}
				buildHouse(level, box, houseCenter, seededRandom, doorDx, doorDz);

				// Elevated huts get a stilt with a ladder up to the door
				if (elevated) {
					// The landing slab sits in the door's column one below hutPos, at y 67, with
					// air at 68 above it.
					BlockPos platformPos = hutPos.offset(doorDx, -1, doorDz);
					this.setBlockHelper(level, platformPos, Blocks.SPRUCE_SLAB.defaultBlockState(), box);
					this.setBlockHelper(level, platformPos.above(), Blocks.AIR.defaultBlockState(), box);
					BlockPos stiltPos = hutPos.offset(doorDx, 0, doorDz);
					for (int y = waterLevel; y <= 66; y++) {
						BlockPos stiltPosAtY = new BlockPos(stiltPos.getX(), y, stiltPos.getZ());
						this.setBlockHelper(level, stiltPosAtY, weatheredCutCopper().defaultBlockState(), box);
						Direction ladderFacing;
						// The ladder goes one block further in the door direction, toward the
						// centre, and faces that way. Its back therefore rests on the stilt.
						if (doorDx != 0) {
							ladderFacing = doorDx > 0 ? Direction.EAST : Direction.WEST;
						} else {
							ladderFacing = doorDz > 0 ? Direction.SOUTH : Direction.NORTH;
						}
						this.setBlockHelper(level, stiltPosAtY.offset(ladderFacing.getStepX(), 0, ladderFacing.getStepZ()), Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, ladderFacing), box);
					}
				}
			}

			// 5. Watchtowers at random free angles
			int towerCount = seededRandom.nextInt(3) + 1;
			for (int t = 0; t < towerCount; t++) {
				double angle = 0.0;
				boolean valid = false;
				// Up to ten draws per tower. If all ten fall within 0.5 rad of a reserved angle,
				// the tower is skipped; the number of draws still depends only on the seed.
				for (int attempt = 0; attempt < 10; attempt++) {
					angle = seededRandom.nextDouble() * Math.PI * 2.0;
					boolean tooClose = false;
					for (double occ : occupiedAngles) {
						// Angular distance with wrap-around. Hut angles can be negative or above π
						// while tower draws lie in [0, 2π). Example: 6.2 against -0.9 gives 7.1,
						// taken modulo 2π to about 0.82, which is not too close.
						double diff = Math.abs(angle - occ) % (2 * Math.PI);
						// Folds the remainder onto [0, π]. Example: 6.0 against 0.2 leaves 5.8,
						// folded to 2π - 5.8 ≈ 0.48, which counts as too close.
						if (diff > Math.PI) {
							diff = 2 * Math.PI - diff;
						}
						if (diff < 0.5) {
							tooClose = true;
							break;
						}
					}
					if (!tooClose) {
						valid = true;
						break;
					}
				}
				if (valid) {
					// An accepted tower also blocks later towers.
					occupiedAngles.add(angle);
					double cos = Math.cos(angle);
					double sin = Math.sin(angle);
					double tRadius = radius + Math.sin(angle * 3.0) * 1.5 + Math.cos(angle * 5.0) * 1.0 + Math.sin(angle * 2.0) * 0.5;
					// Three inside the rim, truncated toward zero.
					int tdx = (int) (cos * (tRadius - 3.0));
					int tdz = (int) (sin * (tRadius - 3.0));
					BlockPos towerPos = new BlockPos(this.x + tdx, waterLevel, this.z + tdz);
					// Upper deck 6 to 10 above the surface.
					int towerHeight = seededRandom.nextInt(5) + 6;
					Direction facing;
					// Facing points back toward the centre along the dominant axis.
					// buildWatchtower uses it for the ladder side and the railing gap.
					if (Math.abs(tdx) > Math.abs(tdz)) {
						facing = tdx > 0 ? Direction.WEST : Direction.EAST;
					} else {
						facing = tdz > 0 ? Direction.NORTH : Direction.SOUTH;
					}
					buildWatchtower(level, box, towerPos, towerHeight, facing, seededRandom);
				}
			}

			// 6. Atoll seed block in the middle of the central platform
			this.setBlockHelper(level, new BlockPos(this.x, waterLevel, this.z), WaterWorldAtollMod.ATOLL_SEED.defaultBlockState(), box);
			// Runs after the platform, so the seed block replaces that centre deck cell.
			this.setBlockHelper(level, new BlockPos(this.x, 63, this.z), Blocks.AIR.defaultBlockState(), box);

			// 7. Boats with fishermen around the central platform
			if (!level.isClientSide()) {
				// Offsets are 7 to about 8.5 from the centre. That is outside the radius-3
				// platform and inside the ring walkway, whose inner edge is at least 18 - 3 - 6 =
				// 9 out.
				int[][] boatOffsets = {{-6, -6}, {6, -6}, {-6, 6}, {6, 6}, {0, 7}};
				for (int i = 0; i < boatOffsets.length; i++) {
					int[] offset = boatOffsets[i];
					BlockPos boatPos = new BlockPos(this.x + offset[0], 63, this.z + offset[1]);
					if (box.isInside(boatPos)) {
						Boat boat = oakBoatType().create(level.getLevel(), EntitySpawnReason.STRUCTURE);
						if (boat != null) {
							// At y 63.1, just above the surface cell at 62.
							boat.setPos(boatPos.getX() + 0.5, boatPos.getY() + 0.1, boatPos.getZ() + 0.5);
							level.addFreshEntity(boat);
							Villager villager = villagerType().create(level.getLevel(), EntitySpawnReason.STRUCTURE);
							if (villager != null) {
								villager.setPos(boat.getX(), boat.getY(), boat.getZ());
								villager.setPersistenceRequired();
								villager.finalizeSpawn(level, level.getCurrentDifficultyAt(boatPos), EntitySpawnReason.STRUCTURE, null);
								villager.setVillagerData(villager.getVillagerData().withProfession(level.registryAccess().lookupOrThrow(Registries.VILLAGER_PROFESSION).getOrThrow(VillagerProfession.FISHERMAN)));
								villager.setVillagerXp(1);
								level.addFreshEntity(villager);
								// Riding starts only after both the boat and the villager are
								// added to the level.
								villager.startRiding(boat);
							}
						}
					}
				}
			}


			return;
		}

		// ================= OUTPOSTS AROUND THE ATOLL =================
		List<BlockPos> outpostCenters = getOutpostCenters(this.x, this.z);
		// Same formula as the seed inside getOutpostCenters. The per-outpost streams below are
		// built from it.
		long outpostSeed = ((long) this.x * 492817239812L ^ (long) this.z * 293817239811L);

		for (int oIdx = 0; oIdx < outpostCenters.size(); oIdx++) {
			BlockPos tradeCenter = outpostCenters.get(oIdx);
			// Builds only outposts whose centre lies in this piece's box. Each box is ±6 around
			// one centre and the centres are tens of blocks apart, so this is the outpost the
			// piece was made for.
			if (!this.getBoundingBox().isInside(tradeCenter)) {
				continue;
			}

			// Each outpost index gets its own stream. Index 0 XORs with 0 and so uses outpostSeed
			// itself.
			RandomSource outpostRandom = RandomSource.create(outpostSeed ^ ((long) oIdx * -7046029254386353131L));

			// 1. Spruce/Oak trade deck raft at the water surface
			for (int dx = -3; dx <= 3; dx++) {
				for (int dz = -3; dz <= 3; dz++) {
					// Within ±3, dx² + dz² <= 8 keeps exactly the 5×5 square, because (2, 2) gives
					// 8 and any ±3 gives at least 9.
					if (dx * dx + dz * dz <= 8) {
						BlockPos platformPos = tradeCenter.offset(dx, 0, dz);
						// Planks or oak log 50/50. Each cell takes three draws in fixed order:
						// deck, fill, barrel.
						BlockState deckState = outpostRandom.nextBoolean() ? Blocks.SPRUCE_PLANKS.defaultBlockState() : Blocks.OAK_LOG.defaultBlockState();
						this.setBlockHelper(level, platformPos, deckState, box);
						this.setBlockHelper(level, platformPos.above(), Blocks.AIR.defaultBlockState(), box);

						BlockPos under1 = platformPos.below();
						BlockPos under2 = under1.below();
						if (outpostRandom.nextFloat() < 0.7F) {
							this.setBlockHelper(level, under1, Blocks.BARREL.defaultBlockState(), box);
						} else {
							this.setBlockHelper(level, under1, Blocks.MUD.defaultBlockState(), box);
						}
						if (outpostRandom.nextFloat() < 0.4F) {
							this.setBlockHelper(level, under2, Blocks.BARREL.defaultBlockState(), box);
						}
					}
				}
			}

			// 2. Four submerged chains from the raft corners down to the sea floor
			for (int[] rC : new int[][]{{-2, -2}, {-2, 2}, {2, -2}, {2, 2}}) {
				// The raft corners, two below the surface, at y 60.
				BlockPos chainTop = tradeCenter.offset(rC[0], -2, rC[1]);
				// The x/z test at sea level decides whether this chunk owns the column. The chain
				// starts at y 60, or under the barrel the raft may have put there, then descends
				// only through air or water and stops at the first other block.
				if (box.isInside(new BlockPos(chainTop.getX(), waterLevel, chainTop.getZ()))) {
					for (int rY = chainTop.getY(); rY >= 45; rY--) {
						BlockPos rPos = new BlockPos(chainTop.getX(), rY, chainTop.getZ());
						BlockState s = getBlockStateSafe(level, rPos, box);
						if (s.isAir() || s.is(Blocks.WATER)) {
							this.setBlockHelper(level, rPos, Blocks.IRON_CHAIN.defaultBlockState(), box);
						} else if (rY < chainTop.getY()) {
							break;
						}
					}
					// Raw iron at y 45 under each chain, written even when the descent stopped
					// earlier.
					this.setBlockHelper(level, new BlockPos(chainTop.getX(), 45, chainTop.getZ()), Blocks.RAW_IRON_BLOCK.defaultBlockState(), box);
				}
			}

			// 3. Central raw iron mast with a ladder from the raft up to the roof
			for (int y = waterLevel; y <= 78; y++) {
				// The mast rises from the surface to y 78 and replaces the raft's centre cell.
				BlockPos mastPos = new BlockPos(tradeCenter.getX(), y, tradeCenter.getZ());
				this.setBlockHelper(level, mastPos, Blocks.RAW_IRON_BLOCK.defaultBlockState(), box);
				// Ladder on the mast's west face, facing west so it rests against the mast. The
				// struts and tiers 1 and 2 leave (-1, 0) out to keep this shaft open.
				this.setBlockHelper(level, mastPos.west(), Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.WEST), box);
			}

			// 4. Widening cone of chains and bars around the mast
			for (int y = 63; y <= 74; y++) {
				// The radius grows from 1 + 4/12 ≈ 1.33 at y 63 to 5 at y 74, and cells within 0.6
				// of it form a thin ring. Example: at y 68 the radius is 3, which takes cells at
				// distance 2.4 to 3.6 such as (3, 0) or (2, 2).
				double progress = (y - waterLevel) / 12.0;
				double fRad = 1.0 + progress * 4.0;
				for (int dx = -5; dx <= 5; dx++) {
					for (int dz = -5; dz <= 5; dz++) {
						double d = Math.sqrt(dx * dx + dz * dz);
						if (d >= fRad - 0.6 && d <= fRad + 0.6 && !(dx == -1 && dz == 0)) {
							// 35% chain, otherwise bars, one draw per cell.
							BlockState strut = outpostRandom.nextFloat() < 0.35F ? Blocks.IRON_CHAIN.defaultBlockState() : Blocks.IRON_BARS.defaultBlockState();
							this.setBlockHelper(level, tradeCenter.offset(dx, y - waterLevel, dz), strut, box);
						}
					}
				}
			}

			// 5. Tiered platforms (+6, +12, +16)
			// Tier 1: +6
			for (int dx = -4; dx <= 4; dx++) {
				for (int dz = -4; dz <= 4; dz++) {
					int dSq = dx * dx + dz * dz;
					// Within ±4, dSq <= 10 reaches (3, 1) but not (3, 2) or anything 4 out. The
					// mast cell and the ladder shaft stay open.
					if (dSq <= 10 && !(dx == 0 && dz == 0) && !(dx == -1 && dz == 0)) {
						BlockState deckState = outpostRandom.nextBoolean() ? weatheredCutCopper().defaultBlockState() : oxidizedCutCopper().defaultBlockState();
						this.setBlockHelper(level, tradeCenter.offset(dx, 6, dz), deckState, box);
						this.setBlockHelper(level, tradeCenter.offset(dx, 7, dz), Blocks.AIR.defaultBlockState(), box);
						this.setBlockHelper(level, tradeCenter.offset(dx, 8, dz), Blocks.AIR.defaultBlockState(), box);

						// Railing goes on the outer cells, dSq 8 to 10, except on the west side
						// with dz <= 2.
						if (dSq > 6) {
							boolean isStairAccess = dx < 0 && dz <= 2;
							if (!isStairAccess) {
								this.setBlockHelper(level, tradeCenter.offset(dx, 7, dz), Blocks.IRON_BARS.defaultBlockState(), box);
							}
						}
					}
				}
			}
			// Spiral staircase around the mast up to the upper tiers
			int[][][] spiralRows = {
					{{1, -2}, {2, -2}, {2, -1}},
					{{2, 0}, {2, 1}, {2, 2}},
					{{1, 2}, {0, 2}, {-1, 2}},
					{{-2, 1}, {-2, 0}, {-2, -1}},
					{{-2, -2}, {-1, -2}},
					{{0, -2}, {1, -2}},
					{{2, -2}, {2, -1}, {2, 0}},
					{{2, 1}, {2, 2}, {1, 2}},
					{{0, 2}, {-1, 2}, {-2, 1}},
					{{-2, 0}, {-2, -1}, {-2, -2}}
			};
			// Step heights skip relY 6, the tier 1 deck. Rows 1 to 5 wind north, east, south, west
			// around the mast at distance 2 up to that tier, and rows 7 to 11 continue up to tier
			// 2 at 12.
			int[] spiralRowY = {1, 2, 3, 4, 5, 7, 8, 9, 10, 11};
			for (int i = 0; i < spiralRows.length; i++) {
				int relY = spiralRowY[i];
				int[][] coords = spiralRows[i];
				for (int[] c : coords) {
					BlockPos sPos = tradeCenter.offset(c[0], relY, c[1]);
					BlockState sState = outpostRandom.nextBoolean() ? weatheredCutCopper().defaultBlockState() : oxidizedCutCopper().defaultBlockState();
					// Runs after tier 1, so the three headroom cells replace tier-1 deck, air and
					// railing along the stair. Example: the relY 5 steps at (-2, -2) and (-1, -2)
					// clear the tier-1 deck above them at +6.
					this.setBlockHelper(level, sPos, sState, box);
					this.setBlockHelper(level, sPos.above(), Blocks.AIR.defaultBlockState(), box);
					this.setBlockHelper(level, sPos.offset(0, 2, 0), Blocks.AIR.defaultBlockState(), box);
					this.setBlockHelper(level, sPos.offset(0, 3, 0), Blocks.AIR.defaultBlockState(), box);
				}
			}

			// Tier 2: +12
			for (int dx = -5; dx <= 5; dx++) {
				for (int dz = -5; dz <= 5; dz++) {
					int dSq = dx * dx + dz * dz;
					if (dSq <= 21 && !(dx == 0 && dz == 0) && !(dx == -1 && dz == 0)) {
						BlockState deckState = outpostRandom.nextBoolean() ? weatheredCutCopper().defaultBlockState() : exposedCutCopper().defaultBlockState();
						// Runs after the spiral, so at the top row's cells, (-2, 0) to (-2, -2),
						// it lays deck back over the headroom cleared at +12.
						this.setBlockHelper(level, tradeCenter.offset(dx, 12, dz), deckState, box);
						// dSq 15 to 21 is the outer band and gets bars at +13. Inner cells get
						// three cells of air.
						if (dSq > 14) {
							this.setBlockHelper(level, tradeCenter.offset(dx, 13, dz), Blocks.IRON_BARS.defaultBlockState(), box);
						} else {
							this.setBlockHelper(level, tradeCenter.offset(dx, 13, dz), Blocks.AIR.defaultBlockState(), box);
							this.setBlockHelper(level, tradeCenter.offset(dx, 14, dz), Blocks.AIR.defaultBlockState(), box);
							this.setBlockHelper(level, tradeCenter.offset(dx, 15, dz), Blocks.AIR.defaultBlockState(), box);
						}
					}
				}
			}

			// Tier 3: mast balcony at +16
			for (int dx = -2; dx <= 2; dx++) {
				for (int dz = -2; dz <= 2; dz++) {
					// dSq <= 3 keeps the eight cells around the mast, those with dSq 1 or 2. Bars
					// go only on the four diagonals.
					if (dx * dx + dz * dz <= 3 && !(dx == 0 && dz == 0)) {
						this.setBlockHelper(level, tradeCenter.offset(dx, 16, dz), weatheredCutCopper().defaultBlockState(), box);
						if (dx * dx + dz * dz > 1) {
							this.setBlockHelper(level, tradeCenter.offset(dx, 17, dz), Blocks.IRON_BARS.defaultBlockState(), box);
						}
					}
				}
			}

			// 6. Peaked tent cover spanning Y+17 to Y+19
			for (int yLvl = 79; yLvl <= 81; yLvl++) {
				// Cover radius 3, 2 and 1 at y 79, 80 and 81 forms the peak.
				int rMax = 82 - yLvl;
				for (int rx = -3; rx <= 3; rx++) {
					for (int rz = -3; rz <= 3; rz++) {
						if (rx * rx + rz * rz <= rMax * rMax) {
							BlockPos roofPos = tradeCenter.offset(rx, yLvl - waterLevel, rz);
							// Black wool 35%, exposed cut copper 35%, spruce slab 15%, and gray
							// wool for the remaining 15%.
							float r = outpostRandom.nextFloat();
							BlockState roofState = grayWool().defaultBlockState();
							if (r < 0.35F) {
								roofState = blackWool().defaultBlockState();
							} else if (r < 0.7F) {
								roofState = exposedCutCopper().defaultBlockState();
							} else if (r < 0.85F) {
								roofState = Blocks.SPRUCE_SLAB.defaultBlockState();
							}
							this.setBlockHelper(level, roofPos, roofState, box);
						}
					}
				}
			}

			// 7. Campfire with a chimney of bars, loot chest, cartography table and the trader
			BlockPos campfirePos = tradeCenter.offset(2, 13, 2);
			// Sits on tier 2 at (2, 2), inside the railing since dSq 8 <= 14, in the air that tier
			// 2 cleared.
			this.setBlockHelper(level, campfirePos, Blocks.CAMPFIRE.defaultBlockState(), box);
			// Bars from y 76 to 81 above the campfire. They are written after the roof, so they
			// replace its cell at (2, 79, 2).
			for (int yLvl = 76; yLvl <= 81; yLvl++) {
				this.setBlockHelper(level, tradeCenter.offset(2, yLvl - waterLevel, 2), Blocks.IRON_BARS.defaultBlockState(), box);
			}

			BlockPos tradeChestPos = tradeCenter.offset(1, 13, 3);
			if (box.isInside(tradeChestPos)) {
				// Its draws from outpostRandom happen only in the chunk holding the chest. No draw
				// follows it for this outpost, and the next outpost reseeds.
				this.createChest(level, box, outpostRandom, tradeChestPos, WaterWorldAtollMod.ATOLL_CHEST_LOOT, Blocks.CHEST.defaultBlockState());
			}

			BlockPos cartographyPos = tradeCenter.offset(-1, 13, -3);
			this.setBlockHelper(level, cartographyPos, Blocks.CARTOGRAPHY_TABLE.defaultBlockState(), box);

			if (!level.isClientSide()) {
				// Stands on tier 2 beside the mast, on the deck cell (0, -1). It is made a
				// cartographer and tagged.
				BlockPos merchantSpawn = tradeCenter.offset(0, 13, -1);
				if (box.isInside(merchantSpawn)) {
					Villager merchant = villagerType().create(level.getLevel(), EntitySpawnReason.STRUCTURE);
					if (merchant != null) {
						merchant.setPos(merchantSpawn.getX() + 0.5, merchantSpawn.getY(), merchantSpawn.getZ() + 0.5);
						merchant.setPersistenceRequired();
						merchant.finalizeSpawn(level, level.getCurrentDifficultyAt(merchantSpawn), EntitySpawnReason.STRUCTURE, null);
						merchant.setVillagerData(merchant.getVillagerData().withProfession(level.registryAccess().lookupOrThrow(Registries.VILLAGER_PROFESSION).getOrThrow(VillagerProfession.CARTOGRAPHER)));
						merchant.setVillagerXp(1);
						merchant.addTag("water_world_atoll:bartering_outpost_trader");
						level.addFreshEntity(merchant);
					}
				}
			}
		}
	}

	/**
	 * One draw decides the block: the copper cut variants take 15%, 15%, 12% and 10%, raw iron and
	 * raw copper 10% each, cobblestone 8%, and the remaining 20% is split across the rarer blocks.
	 */
	private BlockState getRandomScrapBlock(RandomSource random) {
		float r = random.nextFloat();
		if (r < 0.15F) return weatheredCutCopper().defaultBlockState();
		if (r < 0.30F) return exposedCutCopper().defaultBlockState();
		if (r < 0.42F) return oxidizedCutCopper().defaultBlockState();
		if (r < 0.52F) return cutCopper().defaultBlockState();
		if (r < 0.62F) return Blocks.RAW_IRON_BLOCK.defaultBlockState();
		if (r < 0.72F) return Blocks.RAW_COPPER_BLOCK.defaultBlockState();
		if (r < 0.80F) return Blocks.COBBLESTONE.defaultBlockState();
		if (r < 0.86F) return Blocks.IRON_BLOCK.defaultBlockState();
		if (r < 0.91F) return weatheredCopper().defaultBlockState();
		if (r < 0.95F) return oxidizedCopper().defaultBlockState();
		if (r < 0.97F) return Blocks.MOSSY_COBBLESTONE.defaultBlockState();
		if (r < 0.99F) return Blocks.OAK_PLANKS.defaultBlockState();
		return Blocks.SPRUCE_PLANKS.defaultBlockState();
	}

	/**
	 * One draw decides the block: oxidized copper 35%, oxidized cut copper 25%, dark prismarine
	 * 15%, prismarine 10%, raw iron 8% and gravel 7%.
	 */
	private BlockState getUnderwaterWallBlock(RandomSource random) {
		float r = random.nextFloat();
		if (r < 0.35F) return oxidizedCopper().defaultBlockState();
		if (r < 0.60F) return oxidizedCutCopper().defaultBlockState();
		if (r < 0.75F) return Blocks.DARK_PRISMARINE.defaultBlockState();
		if (r < 0.85F) return Blocks.PRISMARINE.defaultBlockState();
		if (r < 0.93F) return Blocks.RAW_IRON_BLOCK.defaultBlockState();
		return Blocks.GRAVEL.defaultBlockState();
	}

	/**
	 * Lays an L-shaped deck at y 62 with air above. It runs along x at the start z, then along z
	 * at the target x, then covers the end cell. When start equals end, only the end cell is
	 * written.
	 */
	private void buildWalkwayTo(WorldGenLevel level, BoundingBox box, BlockPos start, BlockPos end) {
		int cx = start.getX();
		int cz = start.getZ();
		int tx = end.getX();
		int tz = end.getZ();

		// X axis walkway
		while (cx != tx) {
			// Every x divisible by 3 gets a slab, negatives included since -3 % 3 is 0.
			BlockState deck = (cx % 3 == 0) ? Blocks.SPRUCE_SLAB.defaultBlockState() : exposedCutCopper().defaultBlockState();
			this.setBlockHelper(level, new BlockPos(cx, 62, cz), deck, box);
			this.setBlockHelper(level, new BlockPos(cx, 63, cz), Blocks.AIR.defaultBlockState(), box);
			cx += (tx > cx ? 1 : -1);
		}

		// Z axis walkway
		while (cz != tz) {
			BlockState deck = (cz % 3 == 0) ? Blocks.SPRUCE_SLAB.defaultBlockState() : exposedCutCopper().defaultBlockState();
			this.setBlockHelper(level, new BlockPos(cx, 62, cz), deck, box);
			this.setBlockHelper(level, new BlockPos(cx, 63, cz), Blocks.AIR.defaultBlockState(), box);
			cz += (tz > cz ? 1 : -1);
		}

		// Link endpoint itself
		this.setBlockHelper(level, new BlockPos(cx, 62, cz), exposedCutCopper().defaultBlockState(), box);
		this.setBlockHelper(level, new BlockPos(cx, 63, cz), Blocks.AIR.defaultBlockState(), box);
	}
	/**
	 * Builds a tower on basePos at the surface: a 3×3 base deck with stilts below, four corner
	 * pillars up to a 3×3 deck at platformHeight, then railing, ladder and roof. facing gives the
	 * open side. The method's own draws run in an order that does not depend on box.
	 */
	private void buildWatchtower(WorldGenLevel level, BoundingBox box, BlockPos basePos, int platformHeight, Direction facing, RandomSource random) {
		// 1. Build vertical scaffolding support pillars dropping from deck to seafloor
		for (int dx = -1; dx <= 1; dx++) {
			for (int dz = -1; dz <= 1; dz++) {
				BlockPos stiltTop = basePos.offset(dx, -1, dz);
				// Forked in every chunk call, so draws made only by the column's owner leave the
				// shared stream alike across calls.
				RandomSource stiltRandom = RandomSource.create(random.nextLong());
				// Column ownership is tested at the surface, y 62.
				if (box.isInside(new BlockPos(stiltTop.getX(), 62, stiltTop.getZ()))) {
					// Descends from one below the deck to y 45 and stops at the first cell that is
					// neither air nor water.
					for (int y = stiltTop.getY(); y >= 45; y--) {
						BlockPos p = new BlockPos(stiltTop.getX(), y, stiltTop.getZ());
						BlockState s = getBlockStateSafe(level, p, box);
						if (s.isAir() || s.is(Blocks.WATER)) {
							BlockState stiltBlock = stiltRandom.nextBoolean() ? Blocks.IRON_BARS.defaultBlockState() : Blocks.IRON_CHAIN.defaultBlockState();
							this.setBlockHelper(level, p, stiltBlock, box);
						} else {
							break;
						}
					}
				}
			}
		}

		// 2. Build 3x3 local base deck
		for (int dx = -1; dx <= 1; dx++) {
			for (int dz = -1; dz <= 1; dz++) {
				this.setBlockHelper(level, basePos.offset(dx, 0, dz), weatheredCutCopper().defaultBlockState(), box);
				this.setBlockHelper(level, basePos.offset(dx, 1, dz), Blocks.AIR.defaultBlockState(), box);
			}
		}

		// 3. Build 4 vertical support pillars
		BlockState pillarState = random.nextBoolean() ? Blocks.RAW_IRON_BLOCK.defaultBlockState() : weatheredCopper().defaultBlockState();
		int[][] corners = {{-1, -1}, {-1, 1}, {1, -1}, {1, 1}};
		for (int[] c : corners) {
			// From y 63 to one below the upper deck, relY 1 to platformHeight - 1.
			for (int y = 63; y <= 62 + platformHeight - 1; y++) {
				this.setBlockHelper(level, basePos.offset(c[0], y - 62, c[1]), pillarState, box);
			}
		}

		// 4. Build upper deck at platformHeight
		for (int dx = -1; dx <= 1; dx++) {
			for (int dz = -1; dz <= 1; dz++) {
				this.setBlockHelper(level, basePos.offset(dx, platformHeight, dz), exposedCutCopper().defaultBlockState(), box);
			}
		}

		// 5. Build upper platform railing ring, leaving the opening side free
		int opDx = facing.getStepX();
		int opDz = facing.getStepZ();
		for (int dx = -1; dx <= 1; dx++) {
			for (int dz = -1; dz <= 1; dz++) {
				// Seven bars: the eight edge cells minus the opening cell, which is the facing
				// step (WEST gives (-1, 0)).
				if ((Math.abs(dx) == 1 || Math.abs(dz) == 1) && !(dx == opDx && dz == opDz)) {
					this.setBlockHelper(level, basePos.offset(dx, platformHeight + 1, dz), Blocks.IRON_BARS.defaultBlockState(), box);
				}
			}
		}

		// 6. Vertical ladder along the opening side to climb from base deck to upper platform
		for (int y = 63; y <= 62 + platformHeight; y++) {
			// Written after the upper deck, so the ladder's top replaces that deck cell and leaves
			// a hole to climb through.
			this.setBlockHelper(level, basePos.offset(opDx, y - 62, opDz), Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, facing), box);
		}

		// 7. Flat roof with slab edges and a hanging lantern under it
		for (int dx = -2; dx <= 2; dx++) {
			for (int dz = -2; dz <= 2; dz++) {
				// A 5×5 roof three above the upper deck, with slabs on the outer ring.
				BlockPos roofPos = basePos.offset(dx, platformHeight + 3, dz);
				if (Math.abs(dx) == 2 || Math.abs(dz) == 2) {
					this.setBlockHelper(level, roofPos, weatheredCutCopperSlab().defaultBlockState(), box);
				} else {
					this.setBlockHelper(level, roofPos, weatheredCutCopper().defaultBlockState(), box);
				}
			}
		}
		// Hangs under the roof cell just above it.
		this.setBlockHelper(level, basePos.offset(0, platformHeight + 2, 0), Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true), box);

		// 8. Chains hanging below the upper deck corners into empty space
		for (int[] c : corners) {
			// Each corner draws its 60% roll, plus a length of 2 to 4 when it passes, in every
			// chunk. Only air or water cells take a chain.
			if (random.nextFloat() < 0.6F) {
				int length = 2 + random.nextInt(3);
				for (int y = 1; y <= length; y++) {
					BlockPos chainPos = basePos.offset(c[0], platformHeight - y, c[1]);
					if (box.isInside(chainPos)) {
						BlockState current = getBlockStateSafe(level, chainPos, box);
						if (current.isAir() || current.is(Blocks.WATER)) {
							this.setBlockHelper(level, chainPos, Blocks.IRON_CHAIN.defaultBlockState(), box);
						}
					}
				}
			}
		}
	}

	/**
	 * Builds a 5×5 hut with its floor at center: stilts, walls to +3, a 7×7 roof at +4, furniture,
	 * a loot chest, three villagers and roof-corner chains. doorDx and doorDz are ±2 on one axis
	 * and 0 on the other, marking the wall cell left open.
	 */
	private void buildHouse(WorldGenLevel level, BoundingBox box, BlockPos center, RandomSource random, int doorDx, int doorDz) {
		// Select a visual theme for the villager hut
		int theme = random.nextInt(4); // 0 = default copper/spruce, 1 = ruined shipwreck, 2 = reinforced steel, 3 = traditional timber
		BlockState floorBlock = Blocks.SPRUCE_SLAB.defaultBlockState();
		BlockState wallBlockDefault = exposedCutCopper().defaultBlockState();
		BlockState wallBlockAlt = Blocks.RAW_COPPER_BLOCK.defaultBlockState();
		BlockState roofBlock = exposedCutCopper().defaultBlockState();
		BlockState roofSlabBlock = exposedCutCopperSlab().defaultBlockState();

		if (theme == 1) { // Ruined shipwreck hull
			floorBlock = Blocks.DARK_PRISMARINE.defaultBlockState();
			wallBlockDefault = oxidizedCutCopper().defaultBlockState();
			wallBlockAlt = oxidizedCopper().defaultBlockState();
			roofBlock = oxidizedCutCopper().defaultBlockState();
			roofSlabBlock = oxidizedCutCopperSlab().defaultBlockState();
		} else if (theme == 2) { // Military steel bunker
			floorBlock = weatheredCutCopper().defaultBlockState();
			wallBlockDefault = Blocks.IRON_BLOCK.defaultBlockState();
			wallBlockAlt = Blocks.RAW_IRON_BLOCK.defaultBlockState();
			roofBlock = weatheredCutCopper().defaultBlockState();
			roofSlabBlock = weatheredCutCopperSlab().defaultBlockState();
		} else if (theme == 3) { // Wooden timber lodge
			floorBlock = Blocks.SPRUCE_PLANKS.defaultBlockState();
			wallBlockDefault = Blocks.COBBLESTONE.defaultBlockState();
			wallBlockAlt = weatheredCutCopper().defaultBlockState();
			roofBlock = Blocks.SPRUCE_PLANKS.defaultBlockState();
			roofSlabBlock = Blocks.SPRUCE_SLAB.defaultBlockState();
		}

		// 1. Build hut stilt support pillars reaching down to whatever solid block is below
		for (int[] c : new int[][]{{-2, -2}, {-2, 2}, {2, -2}, {2, 2}}) {
			// Stilts start under the four floor corners, one below the floor.
			BlockPos stiltTop = center.offset(c[0], -1, c[1]);
			// Forked in every chunk call, like the watchtower's stilts.
			RandomSource stiltRandom = RandomSource.create(random.nextLong());
			// Column ownership is tested at the surface. The fork above is drawn before this test,
			// so every call takes it.
			if (box.isInside(new BlockPos(stiltTop.getX(), 62, stiltTop.getZ()))) {
				for (int y = stiltTop.getY(); y >= 45; y--) {
					BlockPos p = new BlockPos(stiltTop.getX(), y, stiltTop.getZ());
					BlockState s = getBlockStateSafe(level, p, box);
					if (s.isAir() || s.is(Blocks.WATER)) {
						BlockState stiltBlock = stiltRandom.nextBoolean() ? Blocks.IRON_BARS.defaultBlockState() : Blocks.IRON_CHAIN.defaultBlockState();
						this.setBlockHelper(level, p, stiltBlock, box);
					} else {
						break;
					}
				}
			}
		}

		// 2. Build 5x5 floor
		for (int dx = -2; dx <= 2; dx++) {
			for (int dz = -2; dz <= 2; dz++) {
				this.setBlockHelper(level, center.offset(dx, 0, dz), floorBlock, box);
			}
		}

		// 3. Build 5x5x3 walls leaving space for door and optional windows
		for (int y = 1; y <= 3; y++) {
			for (int dx = -2; dx <= 2; dx++) {
				for (int dz = -2; dz <= 2; dz++) {
					// Perimeter cells only, on three layers. The door cell stays open on all
					// three.
					if (Math.abs(dx) == 2 || Math.abs(dz) == 2) {
						BlockPos wallPos = center.offset(dx, y, dz);

						// Door cutout
						if (dx == doorDx && dz == doorDz) {
							continue;
						}

						// Glass window spots on the wall opposite the door and next to the side centers
						boolean isWindowSpot;
						if (doorDx != 0) {
							isWindowSpot = (dx == -doorDx && dz == 0) || (dz == -1 && dx == 0) || (dz == 1 && dx == 0);
						} else {
							isWindowSpot = (dz == -doorDz && dx == 0) || (dx == -1 && dz == 0) || (dx == 1 && dz == 0);
						}

						if (y == 2 && isWindowSpot) {
							this.setBlockHelper(level, wallPos, Blocks.GLASS_PANE.defaultBlockState(), box);
						} else if (random.nextFloat() < 0.15F) {
							this.setBlockHelper(level, wallPos, wallBlockAlt, box);
						} else {
							this.setBlockHelper(level, wallPos, wallBlockDefault, box);
						}
					}
				}
			}
		}

		// 4. Flat roof with slab edges
		for (int dx = -3; dx <= 3; dx++) {
			for (int dz = -3; dz <= 3; dz++) {
				BlockPos roofPos = center.offset(dx, 4, dz);
				// The outer ring, one beyond the walls, gets slabs.
				if (Math.abs(dx) == 3 || Math.abs(dz) == 3) {
					this.setBlockHelper(level, roofPos, roofSlabBlock, box);
				} else {
					this.setBlockHelper(level, roofPos, roofBlock, box);
				}
			}
		}

		// 5. Furniture layout inside hut
		// Bed, barrel, torch and loot chest, each moved aside if it would block the door
		BlockPos footPos = center.offset(-1, 1, 0);
		BlockPos headPos = center.offset(-1, 1, 1);

		if (footPos.getX() == center.getX() + doorDx && footPos.getZ() == center.getZ() + doorDz) {
			footPos = center.offset(0, 1, 0);
			headPos = center.offset(0, 1, 1);
		} else if (headPos.getX() == center.getX() + doorDx && headPos.getZ() == center.getZ() + doorDz) {
			footPos = center.offset(0, 1, -1);
			headPos = center.offset(0, 1, 0);
		}

		BlockState bedFoot = redBed().defaultBlockState().setValue(BedBlock.FACING, Direction.NORTH).setValue(BedBlock.PART, BedPart.FOOT);
		BlockState bedHead = redBed().defaultBlockState().setValue(BedBlock.FACING, Direction.NORTH).setValue(BedBlock.PART, BedPart.HEAD);

		this.setBlockHelper(level, footPos, bedFoot, box);
		this.setBlockHelper(level, headPos, bedHead, box);

		BlockPos barrelPos = center.offset(1, 1, -1);
		if (barrelPos.getX() == center.getX() + doorDx && barrelPos.getZ() == center.getZ() + doorDz) {
			barrelPos = center.offset(1, 1, 0);
		}
		this.setBlockHelper(level, barrelPos, Blocks.BARREL.defaultBlockState(), box);

		BlockPos torchPos = center.offset(0, 2, 1);
		if (torchPos.getX() == center.getX() + doorDx && torchPos.getZ() == center.getZ() + doorDz) {
			torchPos = center.offset(0, 2, -1);
		}
		this.setBlockHelper(level, torchPos, Blocks.TORCH.defaultBlockState(), box);

		// Chest
		BlockPos chestPos = center.offset(1, 1, 1);
		if (chestPos.getX() == center.getX() + doorDx && chestPos.getZ() == center.getZ() + doorDz) {
			chestPos = center.offset(-1, 1, -1);
		}
		// createChest draws the loot seed only in the chunk that holds the chest, so it gets a fork.
		RandomSource chestRandom = RandomSource.create(random.nextLong());
		if (box.isInside(chestPos)) {
			this.createChest(level, box, chestRandom, chestPos, WaterWorldAtollMod.ATOLL_CHEST_LOOT, Blocks.CHEST.defaultBlockState());
		}

		// Spawn three villagers inside the hut
		spawnHouseVillager(level, center, box, -0.3, -0.3);
		spawnHouseVillager(level, center, box, 0.0, 0.0);
		spawnHouseVillager(level, center, box, 0.3, 0.3);

		// 6. Chains hanging from the roof corners
		for (int[] rC : new int[][]{{-3, -3}, {-3, 3}, {3, -3}, {3, 3}}) {
			// The roof corners at ±3 lie just outside the walls. Chains of length 1 to 3 hang from
			// +3 down.
			if (random.nextFloat() < 0.6F) {
				int length = 1 + random.nextInt(3);
				for (int rY = 1; rY <= length; rY++) {
					BlockPos rPos = center.offset(rC[0], 4 - rY, rC[1]);
					if (box.isInside(rPos)) {
						BlockState current = getBlockStateSafe(level, rPos, box);
						if (current.isAir() || current.is(Blocks.WATER)) {
							this.setBlockHelper(level, rPos, Blocks.IRON_CHAIN.defaultBlockState(), box);
						}
					}
				}
			}
		}
	}

	/**
	 * Spawns one fisherman in the cell above center. It runs only server side and only in the
	 * chunk holding that cell, and the fractional offsets shift the villager within the cell.
	 */
	private void spawnHouseVillager(WorldGenLevel level, BlockPos center, BoundingBox box, double xOffset, double zOffset) {
		if (level.isClientSide()) {
			return;
		}

		BlockPos spawnPos = new BlockPos(center.getX(), center.getY() + 1, center.getZ());
		if (!box.isInside(spawnPos)) {
			return;
		}

		Villager villager = villagerType().create(level.getLevel(), EntitySpawnReason.STRUCTURE);
		if (villager != null) {
			villager.setPos(spawnPos.getX() + 0.5 + xOffset, spawnPos.getY(), spawnPos.getZ() + 0.5 + zOffset);
			villager.setPersistenceRequired();
			villager.finalizeSpawn(level, level.getCurrentDifficultyAt(spawnPos), EntitySpawnReason.STRUCTURE, null);
			villager.setVillagerData(villager.getVillagerData()
					.withProfession(level.registryAccess()
							.lookupOrThrow(Registries.VILLAGER_PROFESSION)
							.getOrThrow(VillagerProfession.FISHERMAN)));
			villager.setVillagerXp(1);
			level.addFreshEntity(villager);
		}
	}
	/**
	 * Scans the outpost pieces' ±OUTPOST_EXTENT footprint. >> 4 floors the division by 16, so
	 * negative coordinates map correctly: x = -1 is chunk -1.
	 */
	public static boolean isChunkContainingOutpost(BlockPos atollCenter, ChunkPos chunkPos) {
		// Centres are recomputed from the atoll centre, so the test matches the pieces'
		// footprints. Example: a centre at x = 100 spans 94 to 106, which is chunks 5 and 6.
		for (BlockPos center : getOutpostCenters(atollCenter.getX(), atollCenter.getZ())) {
			for (int dx = -OUTPOST_EXTENT; dx <= OUTPOST_EXTENT; dx++) {
				for (int dz = -OUTPOST_EXTENT; dz <= OUTPOST_EXTENT; dz++) {
					if (((center.getX() + dx) >> 4) == chunkPos.x() && ((center.getZ() + dz) >> 4) == chunkPos.z()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private static List<BlockPos> getOutpostCenters(int atollX, int atollZ) {
		// Same seed formula as outpostSeed in postProcess, so the centres depend only on the atoll
		// position.
		long seed = ((long) atollX * 492817239812L ^ (long) atollZ * 293817239811L);
		RandomSource random = RandomSource.create(seed);
		// Two or three outposts, from one draw.
		int count = random.nextInt(2) + 2; // 2 or 3
		List<BlockPos> centers = new ArrayList<>(count);
		for (int index = 0; index < count; index++) {
			double minDistance;
			double maxDistance;
			// The distance bands are 48–72 and 80–104 for two outposts, and 40–60, 64–84 and
			// 88–104 for three. The bands do not overlap, so each later index lies further out.
			if (count == 2) {
				minDistance = index == 0 ? 48.0D : 80.0D;
				maxDistance = index == 0 ? 72.0D : 104.0D;
			} else if (index == 0) {
				minDistance = 40.0D;
				maxDistance = 60.0D;
			} else if (index == 1) {
				minDistance = 64.0D;
				maxDistance = 84.0D;
			} else {
				minDistance = 88.0D;
				maxDistance = 104.0D;
			}
			double distance = minDistance + (random.nextDouble() * (maxDistance - minDistance));
			// The angles are 2π/count apart with up to ±0.25 rad of jitter. Example: count 2,
			// index 1, jitter 0 and distance 90 give offsets (int)(-90) and (int)(≈0), that is
			// (-90, 0).
			double angle = (2.0D * Math.PI / count) * index + (random.nextDouble() * 0.5D - 0.25D);
			// Offsets truncate toward zero, and every centre sits at the surface, y 62.
			centers.add(new BlockPos(atollX + (int) (Math.cos(angle) * distance), 62, atollZ + (int) (Math.sin(angle) * distance)));
		}
		return centers;
	}
}
