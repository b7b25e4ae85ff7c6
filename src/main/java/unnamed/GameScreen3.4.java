package unnamed;

/**
 * Screen for the shop, the in-game menu and the equipment view. gameState selects which sub-dialog
 * of a shop screen gets input. cameraX2 is the number of rows in the current list, selectedIndex2
 * is the absolute selected row, and scrollOffset2 is the first visible row.
 */
public final class GameScreen3 extends ScreenBase implements Tickable {

   public boolean hasChanged = false;
   public byte mapId;
   private byte mode;
   public int currentIndex;
   private int facing = 1;
   public short posY;
   private short cursorY;
   private short cameraY;
   private int frameCounter2;
   public int[][] itemTable = new int[][]{{13,0,0,3},{10,0,0,4},{36,0,0,1},{1,1,0,1},{46,1,0,2},{47,1,0,2},{48,1,0,2},{49,1,0,2},{50,1,0,1}};
   private ItemSlot selectedItem;
   private int cameraX2 = 0;
   private int selectedIndex2 = 0;
   private int scrollOffset2 = 0;
   private int slotCount = 3;
   private int quantity = 1;
   private short[][] shopItems;
   private short[][] bagItems;
   public static byte eventBusy = 0;
   public static int delayFrames = 10;
   private UiManager uiManager;
   public int cameraX;
   private byte menuIndex = 0;
   private short category = 0;
   private short damageCounter = 0;
   private byte actionId = 0;
   public static byte gameState = 0;
   private String currentMapName;


   // i == 1 lists the bag items, i == 0 lists the equipment
   public final void refreshShop(int i) {
      ((LabelNode)this.uiManager.getWidget("shop").findChild("st11")).visible = false;
      ((LabelNode)this.uiManager.getWidget("shop").findChild("st12")).visible = true;
      // An empty list skips every per-row lookup below. Without this check, indexing bagItems or
      // Item.itemList with no entries would fail, so the else branch only blanks the rows.
      if(this.cameraX2 != 0) {
         for(int d = 0; d < this.slotCount; ++d) {
            // Visible rows are the widgets st18, st19, ... up to st(18 + slotCount - 1). List
            // entry scrollOffset2 + d is drawn in row d.
            VisibilityNode slot = this.uiManager.getWidget("shop").findChild(new StringBuffer().append("st").append(18 + d).toString()).getChild(0);
            // highlight the selected row
            if(this.selectedIndex2 - this.scrollOffset2 == d) {
               ((LabelNode)slot.findChild("st2")).visible = false;
               ((LabelNode)slot.findChild("st3")).visible = true;
               ((LabelNode)slot.findChild("st8")).visible = true;
            } else {
               ((LabelNode)slot.findChild("st2")).visible = true;
               ((LabelNode)slot.findChild("st3")).visible = false;
               ((LabelNode)slot.findChild("st8")).visible = false;
            }

            // Rows past the end of a short list are blanked, so stale text from a longer list
            // never stays on screen.
            if(d < this.cameraX2) {
               if(i == 1) {
                  if(this.selectedIndex2 - this.scrollOffset2 == d) {
                     slot.findChild("st5").color = 16777215;
                     slot.findChild("st6").color = 16777215;
                     slot.findChild("st7").color = 16777215;
                  } else {
                     slot.findChild("st5").color = 1322596;
                     slot.findChild("st6").color = 1322596;
                     slot.findChild("st7").color = 1322596;
                  }

                  slot.findChild("st4").setImage(itemData[1][this.bagItems[this.scrollOffset2 + d][0]][10]);
                  slot.findChild("st5").setText(this.getText(itemData[1][this.bagItems[this.scrollOffset2 + d][0]][1]));
                  // Shows half of stat 9, the same halving onSellInput applies when paying out.
                  // For example, stat 9 = 30 displays as 15.
                  slot.findChild("st6").setText(new StringBuffer().append("").append(itemData[1][this.bagItems[this.scrollOffset2 + d][0]][9] / 2).toString());
                  // Shown as owned/cap, with the cap read from column 7 of the item data.
                  slot.findChild("st7").setText(new StringBuffer().append(GameState.tileCounts[this.bagItems[this.scrollOffset2 + d][0]]).append("/").append(itemData[1][this.bagItems[this.scrollOffset2 + d][0]][7]).toString());
               } else {
                  slot.findChild("st4").setImage(((Item)Item.itemList.elementAt(this.scrollOffset2 + d)).getStat((byte)15));
                  slot.findChild("st6").color = 1322596;
                  slot.findChild("st7").color = 1322596;
                  // Kind 0 items are coloured by stat 3 and stat 5. Other kinds are coloured in
                  // three tiers of stat 4: up to 20, 21 to 40, and above 40.
                  if(((Item)Item.itemList.elementAt(this.scrollOffset2 + d)).kind == 0) {
                     if(((Item)Item.itemList.elementAt(this.scrollOffset2 + d)).getStat((byte)3) == 3) {
                        if(((Item)Item.itemList.elementAt(this.scrollOffset2 + d)).getStat((byte)5) == 0) {
                           slot.findChild("st5").color = 5702063;
                        } else {
                           slot.findChild("st5").color = 148177;
                        }
                     } else {
                        slot.findChild("st5").color = 1322596;
                     }
                  } else if(((Item)Item.itemList.elementAt(this.scrollOffset2 + d)).getStat((byte)4) <= 20) {
                     slot.findChild("st5").color = 27655;
                  } else if(((Item)Item.itemList.elementAt(this.scrollOffset2 + d)).getStat((byte)4) <= 40) {
                     slot.findChild("st5").color = 148177;
                  } else {
                     slot.findChild("st5").color = 5702063;
                  }

                  slot.findChild("st5").setText(((Item)Item.itemList.elementAt(this.scrollOffset2 + d)).getName());
                  // Half of stat 14, which matches the payout in onEquipSellInput.
                  slot.findChild("st6").setText(new StringBuffer().append("").append(((Item)Item.itemList.elementAt(this.scrollOffset2 + d)).getStat((byte)14) / 2).toString());
                  slot.findChild("st7").setText(new StringBuffer().append("").append(((Item)Item.itemList.elementAt(this.scrollOffset2 + d)).getStat((byte)4)).toString());
               }
            } else {
               slot.findChild("st4").setImage((short)-1);
               slot.findChild("st5").setText("");
               slot.findChild("st6").setText("");
               slot.findChild("st7").setText("");
            }
         }

         if(i == 1) {
            // The description follows the selection. selectedItem must already point at the
            // highlighted entry, which the navigation handlers set before refreshing.
            this.uiManager.getWidget("shop").findChild("st24").setText(this.selectedItem.getDescription());
            this.uiManager.getWidget("shop").findChild("st17").setImage((short)252);
         } else if(i == 0) {
            this.uiManager.getWidget("shop").findChild("st17").setImage((short)263);
            this.uiManager.getWidget("shop").findChild("st24").setText(((Item)Item.itemList.elementAt(this.selectedIndex2)).getDescription());
         }
      } else {
         this.uiManager.getWidget("shop").findChild("st24").setText("");

         for(int d = 0; d < this.slotCount; ++d) {
            VisibilityNode slot = this.uiManager.getWidget("shop").findChild(new StringBuffer().append("st").append(18 + d).toString()).getChild(0);
            ((LabelNode)slot.findChild("st2")).visible = true;
            ((LabelNode)slot.findChild("st3")).visible = false;
            ((LabelNode)slot.findChild("st8")).visible = false;
            slot.findChild("st4").setImage((short)-1);
            slot.findChild("st5").setText("");
            slot.findChild("st6").setText("");
            slot.findChild("st7").setText("");
         }
      }

      this.uiManager.getWidget("shop").findChild("st9").setTextAt((short)218, new StringBuffer().append("").append(PartyData.gold).toString(), 7, 8);
      // Sets the header image and shows the widget only on the first refresh. Later refreshes
      // leave the header unchanged.
      if(!((VisibilityNode)this.uiManager.getWidget("shop")).visible) {
         if(i == 1) {
            this.uiManager.getWidget("shop").findChild("st1").setImage((short)66);
         } else if(i == 0) {
            this.uiManager.getWidget("shop").findChild("st1").setImage((short)67);
         }

         this.uiManager.setWidgetVisible("shop", true);
      }

      // Clamps to zero before the index reaches the cursor sprite. Any earlier use in this method
      // would still see the raw value.
      if(this.selectedIndex2 < 0) {
         this.selectedIndex2 = 0;
      }

      ((AnimatedSprite)this.uiManager.getWidget("shop").findChild("ba0")).offset = this.selectedIndex2;
   }

   public final void onBuyInput() {
      if(gameState == 1) {
         if(isPressed(16400)) {
            if(this.quantity > 1) {
               --this.quantity;
            }

            // processInput runs after the quantity changes, so the open dialog sees the new value.
            this.processInput();
         } else if(isPressed(32832)) {
            // The quantity can only rise while owned plus quantity stays below the stat 7 cap. For
            // example, with 2 owned and a cap of 5, the quantity stops at 3, which brings the
            // total exactly to the cap.
            if(this.quantity + GameState.tileCounts[this.selectedItem.index] < this.selectedItem.getStat((byte)7)) {
               ++this.quantity;
            }

            this.processInput();
         } else if(isPressed(196640)) {
            // Total cost is quantity times stat 9. Equal to the current gold still counts as
            // affordable.
            if(this.quantity * this.selectedItem.getStat((byte)9) <= PartyData.gold) {
               // A price of 0 also appends a new bag entry. Otherwise only the stored count grows.
               if(this.selectedItem.getPrice() == 0) {
                  GameState.tileCounts[this.selectedItem.index] = GameState.tileCounts[this.selectedItem.index] + this.quantity;
                  PartyData.items.addElement(new ItemSlot(this.selectedItem.index));
               } else {
                  GameState.tileCounts[this.selectedItem.index] = GameState.tileCounts[this.selectedItem.index] + this.quantity;
               }

               PartyData.gold -= this.quantity * this.selectedItem.getStat((byte)9);
               this.quantity = 1;
               // The quantity dialog is closed with state 0 before the result message opens as
               // state 2.
               this.setState((byte)0, (String)null);
               this.setState((byte)2, "购买成功");
               this.refreshShopPanel(1);
            } else {
               this.quantity = 1;
               this.setState((byte)0, (String)null);
               // When unlocked, the out-of-gold message becomes a yes/no prompt (state 5). The
               // branch below recognises it by comparing currentMapName with that exact text.
               if(GameState.unlocked) {
                  this.setState((byte)5, "金币不够,是否购买金币?");
               } else {
                  this.setState((byte)2, "金币不够");
               }
            }
         } else if(isPressed(262144)) {
            this.quantity = 1;
            this.setState((byte)0, (String)null);
         }
      } else if(gameState == 5 && this.currentMapName.equals("金币不够,是否购买金币?")) {
         if(isPressed(49232)) {
            this.processInput();
         } else if(this.processInput() == 1) {
            this.setState((byte)0, (String)null);
            this.changeState((byte)33);
         } else if(this.processInput() == 2) {
            this.setState((byte)0, (String)null);
         }
      } else if(gameState == 2) {
         this.processInput();
      } else if(isPressed(49232)) {
         this.changeState((byte)6);
      } else if(isPressed(4100)) {
         // Moving up from the first row wraps to the last row, with the window scrolled so the
         // last row sits at the bottom. For example, with 7 items and 3 slots, the offset becomes
         // 4 and rows 4 to 6 are visible.
         if(this.selectedIndex2 <= 0) {
            this.selectedIndex2 = this.cameraX2 - 1;
            this.scrollOffset2 = this.cameraX2 - this.slotCount;
         } else {
            --this.selectedIndex2;
            // The window scrolls up only when the selection moves above the first visible row.
            if(this.selectedIndex2 < this.scrollOffset2 && this.scrollOffset2 > 0) {
               --this.scrollOffset2;
            }
         }

         // With no entries there is no shopItems row to read, so selectedItem is left as it is.
         if(this.cameraX2 != 0) {
            this.selectedItem.setIndex(this.shopItems[this.selectedIndex2][0]);
         }

         this.refreshShopPanel(1);
      } else if(isPressed(8448)) {
         // Moving down from the last row wraps to the top and resets the window.
         if(this.selectedIndex2 >= this.cameraX2 - 1) {
            this.selectedIndex2 = 0;
            this.scrollOffset2 = 0;
         } else {
            ++this.selectedIndex2;
            // The window scrolls down only when the selection passes the bottom visible row and
            // more entries remain below.
            if(this.selectedIndex2 - this.scrollOffset2 >= this.slotCount && this.scrollOffset2 + this.slotCount < this.cameraX2) {
               ++this.scrollOffset2;
            }
         }

         if(this.cameraX2 != 0) {
            this.selectedItem.setIndex(this.shopItems[this.selectedIndex2][0]);
         }

         this.refreshShopPanel(1);
      } else if(isPressed(196640)) {
         // Buying is refused before the quantity dialog opens if the stored count is already at
         // the stat 7 cap.
         if(GameState.tileCounts[this.selectedItem.index] >= this.selectedItem.getStat((byte)7)) {
            this.setState((byte)2, "已达到上限");
         } else {
            this.setState((byte)1, "购买道具数量");
         }
      } else if(isPressed(262144)) {
         // Leaving resets the cursor and window, so the next list opens at the top.
         this.selectedIndex2 = 0;
         this.scrollOffset2 = 0;
         this.changeState((byte)0);
         this.uiManager.setWidgetVisible("shop", false);
      }

   }

   public final void onSellInput() {
      if(gameState == 1) {
         if(isPressed(16400)) {
            if(this.quantity > 1) {
               --this.quantity;
            }

            this.processInput();
         } else if(isPressed(32832)) {
            // Selling can never exceed the stored count of the item.
            if(this.quantity < GameState.tileCounts[this.selectedItem.index]) {
               ++this.quantity;
            }

            this.processInput();
         } else if(isPressed(196640)) {
            // The count drops first. The bag entry at the selected row is removed only when the
            // count hits exactly zero.
            GameState.tileCounts[this.selectedItem.index] -= this.quantity;
            if(GameState.tileCounts[this.selectedItem.index] == 0) {
               PartyData.items.removeElementAt(this.selectedIndex2);
            }

            // The payout is half of quantity times stat 9, truncated toward zero. For example, 3
            // units at 25 pay (int)(75 * 0.5) = 37.
            PartyData.addGold((int)((float)(this.quantity * this.selectedItem.getStat((byte)9)) * 0.5F));
            // The bag panel is rebuilt before refreshShop so the rows are redrawn from the updated
            // list.
            this.refreshBagPanel(1);
            this.refreshShop(1);
            this.setState((byte)0, (String)null);
            this.setState((byte)2, "出售成功");
         } else if(isPressed(262144)) {
            this.quantity = 1;
            this.setState((byte)0, (String)null);
         }
      } else if(gameState == 2) {
         this.processInput();
      } else if(isPressed(49232)) {
         this.changeState((byte)5);
      } else if(isPressed(262144)) {
         this.selectedIndex2 = 0;
         this.scrollOffset2 = 0;
         this.changeState((byte)0);
         this.uiManager.setWidgetVisible("shop", false);
      } else if(this.cameraX2 != 0) {
         if(isPressed(4100)) {
            if(this.selectedIndex2 <= 0) {
               this.selectedIndex2 = this.cameraX2 - 1;
               // The window moves only when the list is longer than the visible rows. Otherwise
               // the offset stays where it was.
               if(this.cameraX2 > this.slotCount) {
                  this.scrollOffset2 = this.cameraX2 - this.slotCount;
               }
            } else {
               --this.selectedIndex2;
               if(this.selectedIndex2 < this.scrollOffset2 && this.scrollOffset2 > 0) {
                  --this.scrollOffset2;
               }
            }

            if(this.cameraX2 != 0) {
               this.selectedItem.setIndex(this.bagItems[this.selectedIndex2][0]);
            }

            this.refreshShop(1);
         } else if(isPressed(8448)) {
            if(this.selectedIndex2 >= this.cameraX2 - 1) {
               this.selectedIndex2 = 0;
               this.scrollOffset2 = 0;
            } else {
               ++this.selectedIndex2;
               if(this.selectedIndex2 - this.scrollOffset2 >= this.slotCount && this.scrollOffset2 + this.slotCount < this.cameraX2) {
                  ++this.scrollOffset2;
               }
            }

            if(this.cameraX2 != 0) {
               this.selectedItem.setIndex(this.bagItems[this.selectedIndex2][0]);
            }

            this.refreshShop(1);
         } else if(isPressed(196640)) {
            this.setState((byte)1, "卖出道具数量");
         }
      }
   }

   public final void onEquipBuyInput() {
      if(gameState == 1) {
         if(isPressed(196640)) {
            System.out.println(new StringBuffer().append(Item.itemList.size()).append("| ").append(Item.maxItems).toString());
            // Inventory capacity is checked before gold, so a full equipment bag reports that
            // message even when gold is short.
            if(Item.itemList.size() >= Item.maxItems) {
               this.quantity = 1;
               this.setState((byte)0, (String)null);
               this.setState((byte)2, "装备背包已满");
               return;
            }

            // Column 14 of the shop row is the unit price. The quantity stays 1 here because this
            // dialog never changes it.
            if(this.quantity * this.shopItems[this.selectedIndex2][14] > PartyData.gold) {
               this.quantity = 1;
               this.setState((byte)0, (String)null);
               if(GameState.unlocked) {
                  this.setState((byte)5, "金币不够,是否购买金币?");
               } else {
                  this.setState((byte)2, "金币不够");
               }

               return;
            }

            // The new Item is not kept in a variable. Item.refreshList is called afterwards, once
            // the purchase is recorded.
            new Item(this.shopItems[this.selectedIndex2][0], (byte)0);
            PartyData.gold -= this.quantity * this.shopItems[this.selectedIndex2][14];
            this.quantity = 1;
            this.setState((byte)0, (String)null);
            this.setState((byte)2, "购买成功");
            this.refreshShopPanel(0);
            Item.refreshList();
         } else if(isPressed(262144)) {
            this.quantity = 1;
            this.setState((byte)0, (String)null);
         }
      } else if(gameState == 5 && this.currentMapName.equals("金币不够,是否购买金币?")) {
         if(isPressed(49232)) {
            this.processInput();
         } else if(this.processInput() == 1) {
            this.setState((byte)0, (String)null);
            this.changeState((byte)33);
         } else if(this.processInput() == 2) {
            this.setState((byte)0, (String)null);
         }
      } else if(gameState == 2) {
         this.processInput();
      } else if(isPressed(49232)) {
         this.changeState((byte)8);
      } else if(isPressed(4100)) {
         if(this.selectedIndex2 <= 0) {
            this.selectedIndex2 = this.cameraX2 - 1;
            if(this.cameraX2 > this.slotCount) {
               this.scrollOffset2 = this.cameraX2 - this.slotCount;
            }
         } else {
            --this.selectedIndex2;
            if(this.selectedIndex2 < this.scrollOffset2 && this.scrollOffset2 > 0) {
               --this.scrollOffset2;
            }
         }

         this.refreshShopPanel(0);
      } else if(isPressed(8448)) {
         if(this.selectedIndex2 >= this.cameraX2 - 1) {
            this.selectedIndex2 = 0;
            this.scrollOffset2 = 0;
         } else {
            ++this.selectedIndex2;
            if(this.selectedIndex2 - this.scrollOffset2 >= this.slotCount && this.scrollOffset2 + this.slotCount < this.cameraX2) {
               ++this.scrollOffset2;
            }
         }

         this.refreshShopPanel(0);
      } else if(isPressed(196640)) {
         this.setState((byte)1, "确定购买装备嘛？");
      } else if(isPressed(262144)) {
         this.selectedIndex2 = 0;
         this.scrollOffset2 = 0;
         this.changeState((byte)0);
         this.uiManager.setWidgetVisible("shop", false);
      }

   }

   public final void onEquipSellInput() {
      if(gameState == 1) {
         if(isPressed(196640)) {
            // Pays half of the selected item's stat 14, using the same halving as the price shown
            // in the list.
            PartyData.addGold((int)((float)(this.quantity * ((Item)Item.itemList.elementAt(this.selectedIndex2)).getStat((byte)14)) * 0.5F));
            // The item is removed before the bag panel and the list are rebuilt, so the freed row
            // disappears from both.
            Item.removeAt(this.selectedIndex2);
            this.refreshBagPanel(0);
            this.setState((byte)0, (String)null);
            this.setState((byte)2, "出售成功");
            this.refreshShop(0);
         } else if(isPressed(262144)) {
            this.quantity = 1;
            this.setState((byte)0, (String)null);
         }
      } else if(gameState == 2) {
         this.processInput();
      } else if(isPressed(49232)) {
         this.changeState((byte)7);
      } else if(isPressed(4100)) {
         if(this.selectedIndex2 <= 0) {
            this.selectedIndex2 = this.cameraX2 - 1;
            if(this.cameraX2 > this.slotCount) {
               this.scrollOffset2 = this.cameraX2 - this.slotCount;
            }
         } else {
            --this.selectedIndex2;
            if(this.selectedIndex2 < this.scrollOffset2 && this.scrollOffset2 > 0) {
               --this.scrollOffset2;
            }
         }

         this.refreshShop(0);
      } else if(isPressed(8448)) {
         if(this.selectedIndex2 >= this.cameraX2 - 1) {
            this.selectedIndex2 = 0;
            this.scrollOffset2 = 0;
         } else {
            ++this.selectedIndex2;
            if(this.selectedIndex2 - this.scrollOffset2 >= this.slotCount && this.scrollOffset2 + this.slotCount < this.cameraX2) {
               ++this.scrollOffset2;
            }
         }

         this.refreshShop(0);
      } else if(isPressed(196640) && Item.itemList.size() > 0) {
         this.setState((byte)1, "确定卖出装备吗？");
      } else if(isPressed(262144)) {
         this.selectedIndex2 = 0;
         this.scrollOffset2 = 0;
         this.changeState((byte)0);
         this.uiManager.setWidgetVisible("shop", false);
      }

   }

   public final void showItemMenu() {
      // Only heroes with finished set get a panel, shown in widget st5 plus the hero index. The
      // others are hidden.
      for(int element = 0; element < GameState.heroes.length; ++element) {
         if(GameState.heroes[element].finished) {
            ((LabelNode)this.uiManager.getWidget("gamemenu").findChild(new StringBuffer().append("st").append(5 + element).toString())).visible = true;
            VisibilityNode slot;
            (slot = this.uiManager.getWidget("gamemenu").findChild(new StringBuffer().append("st").append(5 + element).toString()).getChild(0)).findChild("st0").setImage((short)(41 - element));
            // Shifts the portrait 25 pixels down inside its panel.
            slot.findChild("st0").shift(0, 25);
            slot.findChild("st3").setImage((short)(228 + element));
            ((ProgressBar)slot.findChild("gu0")).max = GameState.heroes[element].getStat((byte)0);
            ((ProgressBar)slot.findChild("gu0")).setValue(GameState.heroes[element].equipStats[0]);
            ((ProgressBar)slot.findChild("gu1")).max = GameState.heroes[element].getStat((byte)1);
            ((ProgressBar)slot.findChild("gu1")).setValue(GameState.heroes[element].equipStats[1]);
         } else {
            ((LabelNode)this.uiManager.getWidget("gamemenu").findChild(new StringBuffer().append("st").append(5 + element).toString())).visible = false;
         }
      }

      this.uiManager.setWidgetVisible("gamemenu", true);
   }

   public final void updateMenuHighlight() {
      // Seven entries. Entry n lights widgets st(18 + n) and st(25 + n) and hides them for every
      // other entry.
      for(int index = 0; index < 7; ++index) {
         if(index == this.menuIndex) {
            ((LabelNode)this.uiManager.getWidget("gamemenu").findChild(new StringBuffer().append("st").append(18 + index).toString())).visible = true;
            ((LabelNode)this.uiManager.getWidget("gamemenu").findChild(new StringBuffer().append("st").append(25 + index).toString())).visible = true;
         } else {
            ((LabelNode)this.uiManager.getWidget("gamemenu").findChild(new StringBuffer().append("st").append(18 + index).toString())).visible = false;
            ((LabelNode)this.uiManager.getWidget("gamemenu").findChild(new StringBuffer().append("st").append(25 + index).toString())).visible = false;
         }
      }

   }

   public final void handleMenuInput() {
      if(isPressed(4100)) {
         // Up from the first entry wraps to entry 6.
         if(this.menuIndex == 0) {
            this.menuIndex = 6;
         } else {
            --this.menuIndex;
         }

         this.updateMenuHighlight();
      } else if(isPressed(8448)) {
         // Down from entry 6 wraps to entry 0.
         if(this.menuIndex == 6) {
            this.menuIndex = 0;
         } else {
            ++this.menuIndex;
         }

         this.updateMenuHighlight();
      } else if(isPressed(196640)) {
         // Entries map to states 11 to 17. Only entry 6, which is state 17, keeps the menu widget
         // visible.
         this.changeState((byte)(11 + this.menuIndex));
         if(11 + this.menuIndex != 17) {
            this.uiManager.setWidgetVisible("gamemenu", false);
         }
      } else if(isPressed(262144)) {
         // Closing the menu resets the cursor, so it reopens on the first entry.
         this.changeState((byte)0);
         this.uiManager.setWidgetVisible("gamemenu", false);
         this.menuIndex = 0;
      }

   }

   public final void showEquipment() {
      // category is the highlighted equipment slot, in the range 0 to 3. It restarts at the first
      // slot each time the view opens.
      this.category = 0;
      this.uiManager.setWidgetVisible("gameequip", true);
   }

   /**
    * Fills the equipment view for the hero at index damageCounter. That index must be valid for
    * GameState.heroes.
    */
   public final void refreshEquipment2() {
      ((LabelNode)this.uiManager.getWidget("gameequip").findChild("st13")).visible = false;
      // Image ids are offset by the hero index: 63 minus the index, 41 minus the index, and 228
      // plus the index.
      this.uiManager.getWidget("gameequip").findChild("st4").setImage((short)(63 - this.damageCounter));
      this.uiManager.getWidget("gameequip").findChild("st5").setImage((short)(41 - this.damageCounter));
      this.uiManager.getWidget("gameequip").findChild("st10").setImage((short)(228 + this.damageCounter));
      this.uiManager.getWidget("gameequip").findChild("st12").setTextAt((short)212, new StringBuffer().append("").append(GameState.heroes[this.damageCounter].title).toString(), 9, 14);
      ((ProgressBar)this.uiManager.getWidget("gameequip").findChild("gu0")).max = GameState.heroes[this.damageCounter].getStat((byte)0);
      ((ProgressBar)this.uiManager.getWidget("gameequip").findChild("gu0")).setValue(GameState.heroes[this.damageCounter].equipStats[0]);
      ((ProgressBar)this.uiManager.getWidget("gameequip").findChild("gu1")).max = GameState.heroes[this.damageCounter].getStat((byte)1);
      ((ProgressBar)this.uiManager.getWidget("gameequip").findChild("gu1")).setValue(GameState.heroes[this.damageCounter].equipStats[1]);
      ((ProgressBar)this.uiManager.getWidget("gameequip").findChild("gu2")).max = GameState.heroes[this.damageCounter].threshold;
      ((ProgressBar)this.uiManager.getWidget("gameequip").findChild("gu2")).setValue(GameState.heroes[this.damageCounter].accumulated);
      this.uiManager.getWidget("gameequip").findChild("st16").setTextAt((short)218, new StringBuffer().append("").append(GameState.heroes[this.damageCounter].equipStats[0]).toString(), 7, 8);
      this.uiManager.getWidget("gameequip").findChild("st21").setTextAt((short)218, new StringBuffer().append("").append(GameState.heroes[this.damageCounter].equipStats[1]).toString(), 7, 8);
      this.uiManager.getWidget("gameequip").findChild("st18").setTextAt((short)218, new StringBuffer().append("").append(GameState.heroes[this.damageCounter].getStat((byte)0)).toString(), 7, 8);
      this.uiManager.getWidget("gameequip").findChild("st23").setTextAt((short)218, new StringBuffer().append("").append(GameState.heroes[this.damageCounter].getStat((byte)1)).toString(), 7, 8);
      this.uiManager.getWidget("gameequip").findChild("st27").setTextAt((short)218, new StringBuffer().append("").append(GameState.heroes[this.damageCounter].getStat((byte)2)).toString(), 7, 8);
      this.uiManager.getWidget("gameequip").findChild("st29").setTextAt((short)218, new StringBuffer().append("").append(GameState.heroes[this.damageCounter].getStat((byte)3)).toString(), 7, 8);
      this.uiManager.getWidget("gameequip").findChild("st31").setTextAt((short)218, new StringBuffer().append("").append(GameState.heroes[this.damageCounter].getStat((byte)4)).toString(), 7, 8);
      this.uiManager.getWidget("gameequip").findChild("st33").setTextAt((short)218, new StringBuffer().append("").append(GameState.heroes[this.damageCounter].getStat((byte)5)).toString(), 7, 8);

      // one row per equipment slot
      for(int slotIndex = 0; slotIndex < 4; ++slotIndex) {
         VisibilityNode slot;
         (slot = this.uiManager.getWidget("gameequip").findChild(new StringBuffer().append("st").append(34 + slotIndex).toString()).getChild(0)).findChild("st5").setImage((short)(90 - slotIndex));
         if(slotIndex == this.category) {
            ((LabelNode)slot.findChild("st1")).visible = true;
            ((LabelNode)slot.findChild("st0")).visible = false;
         } else {
            ((LabelNode)slot.findChild("st0")).visible = true;
            ((LabelNode)slot.findChild("st1")).visible = false;
         }

         // An empty slot clears its icon and name instead of reading a missing item.
         if(GameState.heroes[this.damageCounter].getEquipment(slotIndex) != null) {
            slot.findChild("st3").setImage(GameState.heroes[this.damageCounter].getEquipment(slotIndex).getStat((byte)15));
            if(GameState.heroes[this.damageCounter].getEquipment(slotIndex).kind == 0) {
               // For kind 0 items, only slot 3 gets colours based on stat 5. Other slots use the
               // plain colour. Non-kind-0 items use the same stat 4 tiers as the shop list.
               if(slotIndex == 3) {
                  if(GameState.heroes[this.damageCounter].getEquipment(slotIndex).getStat((byte)5) == 0) {
                     slot.findChild("st4").color = 5702063;
                  } else {
                     slot.findChild("st4").color = 148177;
                  }
               } else {
                  slot.findChild("st4").color = 1322596;
               }
            } else if(GameState.heroes[this.damageCounter].getEquipment(slotIndex).getStat((byte)4) <= 20) {
               slot.findChild("st4").color = 27655;
            } else if(GameState.heroes[this.damageCounter].getEquipment(slotIndex).getStat((byte)4) <= 40) {
               slot.findChild("st4").color = 148177;
            } else {
               slot.findChild("st4").color = 5702063;
            }

            slot.findChild("st4").setText(GameState.heroes[this.damageCounter].getEquipment(slotIndex).getName());
         } else {
            slot.findChild("st3").setImage((short)-1);
            slot.findChild("st4").setText("");
         }
      }

   }
}
