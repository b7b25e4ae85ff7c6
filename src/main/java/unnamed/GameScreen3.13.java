package unnamed;

public final class GameScreen3 extends ScreenBase implements Tickable {

    public boolean hasChanged = false;
    public byte mapId;
    private byte mode;
    public int currentIndex;
    private int facing = 1;
    public short posX;
    public short posY;
    private int frameCounter2;
    public static int[] slotIds = new int[]{-1, -1, -1, -1, -1};
    public static int[] defaultIds = new int[]{0, 0, 0, 0};
    public int[][] itemTable = new int[][]{{13, 0, 0, 3}, {10, 0, 0, 4}, {36, 0, 0, 1}, {1, 1, 0, 1}, {46, 1, 0, 2}, {47, 1, 0, 2}, {48, 1, 0, 2}, {49, 1, 0, 2}, {50, 1, 0, 1}};
    private ItemSlot selectedItem;
    private int selectedIndex2 = 0;
    private int slotCount = 3;
    private int quantity = 1;
    private GameScreen2 battle;
    public Creature[] npcs;
    public byte previousState;
    private UiManager uiManager;
    private byte cutsceneState = 0;
    private short attackPower = 3;
    private short scrollOffset = 0;
    private short itemCount = 0;
    private byte actionId = 0;
    public static byte gameState = 0;
    private String currentMapName;
    public byte[][] cells;
    private EventCommand[] effects;
    private short bossHp;
    private byte lastDirection = 0;

    private void handleShop() {
        byte action;
        // State 5 serves two confirmations. The exact prompt text set at line 61 is what marks the
        // buy-gold question, so both strings must stay identical.
        if (gameState == 5 && currentMapName.equals("金币不够,是否购买金币?")) {
            if (isKeyPressed(49232)) {
                processInput();
                return;
            } else if (processInput() == 1) {
                setState((byte) 0, null);
                changeState((byte) 33);
                return;
            } else if (processInput() == 2) {
                setState((byte) 0, null);
                return;
            }
            return;
        } else if (gameState == 5) {
            if ((action = processInput()) == 1) {
                // The full-bag check comes before the price check, so a full bag is reported even
                // when the gold would also fall short.
                if (Item.readyUnits.size() >= Item.maxLevel) {
                    quantity = 1;
                    setState((byte) 0, null);
                    setState((byte) 2, "装备背包已满");
                } else if (shopTable[bossHp][4] > Hero.score) {
                    setState((byte) 0, null);
                    // The buy-gold follow-up is only offered when GameScreen2.unlocked is set.
                    // Otherwise only a plain notice appears.
                    if (GameScreen2.unlocked) {
                        setState((byte) 5, "金币不够,是否购买金币?");
                    } else {
                        setState((byte) 2, "金币不够");
                    }
                } else {
                    // entry 4 is the full set: it hands out the first four items at once
                    if (bossHp == 4) {
                        new Item(shopTable[0][1], (byte) 1);
                        new Item(shopTable[1][1], (byte) 1);
                        new Item(shopTable[2][1], (byte) 1);
                        new Item(shopTable[3][1], (byte) 1);
                        // Entry 4 has no defaultIds element of its own (defaultIds holds four
                        // values), so its slot is marked with defaultIds[0].
                        slotIds[4] = defaultIds[0];
                    } else {
                        new Item(shopTable[bossHp][1], (byte) 1);
                        slotIds[bossHp] = defaultIds[bossHp];
                    }
                    // Gold is deducted only after the items exist, so this branch never takes gold
                    // without granting them.
                    Hero.score -= shopTable[bossHp][4];
                    setState((byte) 0, null);
                    setState((byte) 2, "购买成功");
                    // The bag is refreshed before the shop list, so the list redraws from the
                    // updated contents.
                    Item.refreshBag();
                    refreshGameItems();
                }
            } else if (action == 2) {
                quantity = 1;
                setState((byte) 0, null);
            }
            return;
        }
        if (gameState == 2) {
            processInput();
            return;
        } else if (isKeyPressed(196640)) {
            // Only rows 0 to 4 whose column 7 is 1 are sold for gold. Rows 5 to 7 lead to the paid
            // offers below.
            if (bossHp < 5 && shopTable[bossHp][7] == 1) {
                // A purchase is offered only while the row's slot differs from its default value.
                // A slot already set to the default makes confirm do nothing.
                if ((bossHp == 0 && slotIds[0] != defaultIds[0]) || (bossHp == 1 && slotIds[1] != defaultIds[1]) || (bossHp == 2 && slotIds[2] != defaultIds[2]) || (bossHp == 3 && slotIds[3] != defaultIds[3]) || (bossHp == 4 && slotIds[4] != defaultIds[0])) {
                    setState((byte) 5, "确定购买装备吗?");
                    return;
                }
            } else {
                // The top-up offers open only under their score limits. At 96999 gold or more, row
                // 5 does nothing on confirm, and row 6 does the same from 89999.
                if (bossHp == 5 && Hero.score < 96999) {
                    // lastDirection chooses the package shown first: 0 is the 3000 gold one, 1 the
                    // 10000 gold one.
                    lastDirection = 0;
                    changeState((byte) 33);
                    return;
                } else if (bossHp == 6 && Hero.score < 89999) {
                    lastDirection = 1;
                    changeState((byte) 33);
                    return;
                } else if (bossHp == 7 && !GameScreen2.bought) {
                    changeState((byte) 34);
                    return;
                }
            }
        } else if (isKeyPressed(262144)) {
            // Leaving the shop moves these widgets back and shows the labels again before changing
            // to state 18.
            uiManager.setWidgetVisible("gameitem", false);
            uiManager.getWidget("gameitem").getChild("st1").setX((short) 233);
            uiManager.getWidget("gameitem").getChild("st1").setY((short) 43);
            uiManager.getWidget("gameitem").getChild("st2").setX((short) 265);
            uiManager.getWidget("gameitem").getChild("st16").setX((short) 252);

            for (int i = 0; i < slotCount; i++) {
                VisibilityNode node;
                (node = uiManager.getWidget("gameitem").getChild("st" + (17 + i)).getChildAt(0)).findChild("st4").setColor((short) -1, (short) -1, (short) -1);
            }

            for (int i = 5; i < 15; i++) {
                ((LabelNode) uiManager.getWidget("gameitem").getChild("st" + i)).visible = true;
            }

            ((LabelNode) uiManager.getWidget("gameitem").getChild("st25")).visible = true;
            ((LabelNode) uiManager.getWidget("gameitem").getChild("st26")).visible = true;
            ((LabelNode) uiManager.getWidget("gameitem").getChild("st27")).visible = true;
            changeState((byte) 18);
            return;
        } else if (isKeyPressed(4100)) {
            // move the selection up, wrapping to the last entry
            if (bossHp == 0) {
                // Wrapping up from the first entry jumps to the last one. The view then scrolls so
                // the last attackPower rows show: with itemCount 8 and attackPower 3, bossHp
                // becomes 7 and scrollOffset 5.
                bossHp = (short) (itemCount - 1);
                if (itemCount > attackPower) {
                    scrollOffset = (short) (itemCount - attackPower);
                }
            } else {
                --bossHp;
                // The view scrolls up one row only when the selection moves above the first
                // visible row.
                if (bossHp < scrollOffset && scrollOffset > 0) {
                    --scrollOffset;
                }
            }
            refreshGameItems();
            return;
        } else if (isKeyPressed(8448)) {
            // move the selection down, wrapping to the first entry
            if (bossHp == (short) (itemCount - 1)) {
                bossHp = 0;
                scrollOffset = 0;
            } else {
                ++bossHp;
                // The view scrolls down once the selection passes the visible window. With
                // attackPower 3 and offset 0, moving to index 3 gives offset 1, as long as rows
                // remain below.
                if (bossHp - scrollOffset >= attackPower && scrollOffset + attackPower < itemCount) {
                    ++scrollOffset;
                }
            }
            refreshGameItems();
        }
    }

    private void showIntroSms() {
        uiManager.getWidget("smspoint").getChild("ta0").setText("采薇父亲命悬一线，这闯入谷中之人究竟是谁？是谋财，抑或是寻仇？埋藏于任长空心里多年的秘密又是什么？《武林秘史2》将为您揭晓一切的答案！现特惠价2元（短信2元/条，共2元，需发送1条短信，不含通信费）");
        ((LabelNode) uiManager.getWidget("smspoint").getChild("st3")).visible = false;
        ((LabelNode) uiManager.getWidget("smspoint").getChild("st4")).visible = false;
        ((LabelNode) uiManager.getWidget("smspoint").getChild("st5")).visible = false;
        ((LabelNode) uiManager.getWidget("smspoint").getChild("st6")).visible = false;
        uiManager.setWidgetVisible("smspoint", true);
        // This is SMS step 0, sending a single message.
        battle.setSmsStep((byte) 0);
        battle.updateSmsCounts(1);
    }

    private void handleIntroState() {
        // smsStatus 0 is the offer prompt, 1 is sending, and 2 means the messages are done. Any
        // other value falls into the shared case 1 branch through default.
        switch (battle.smsStatus) {
            case 0:
                if (isKeyPressed(131072)) {
                    battle.smsStatus = 1;
                    return;
                } else if (isKeyPressed(262144)) {
                    uiManager.setWidgetVisible("smspoint", false);
                    changeState((byte) 0);
                    return;
                }
                break;
            case 1:
            default:
                // Each key press is forwarded to handleSmsKey: 1 for confirm, 2 for back, and 0
                // for no key.
                if (isKeyPressed(131072)) {
                    battle.handleSmsKey((byte) 1);
                    return;
                } else if (isKeyPressed(262144)) {
                    battle.handleSmsKey((byte) 2);
                    return;
                }

                battle.handleSmsKey((byte) 0);
                break;
            case 2:
                if (isKeyPressed(393216)) {
                    // Completing the purchase sets entries 3 to 5 to state 3 both live and in
                    // records, clears the matching npcs and cells, then saves before closing.
                    effects[3].state = 3;
                    effects[4].state = 3;
                    effects[5].state = 3;
                    battle.records[mapId][3] = 3;
                    battle.records[mapId][4] = 3;
                    battle.records[mapId][5] = 3;
                    npcs[2].clearFlipped();
                    cells[mapId][2] = 0;
                    npcs[3].clearFlipped();
                    cells[mapId][3] = 0;
                    npcs[4].clearFlipped();
                    cells[mapId][4] = 0;
                    npcs[5].clearFlipped();
                    cells[mapId][5] = 0;
                    save((byte) 0);
                    uiManager.setWidgetVisible("smspoint", false);
                    // -1 ends the SMS flow, so the next open has to set a status again.
                    battle.smsStatus = -1;
                    changeState((byte) 0);
                }
        }

    }

    private void showTopUpOffer() {
        uiManager.getWidget("smspoint").getChild("st3").setText("3000金币");
        uiManager.getWidget("smspoint").getChild("st4").setText("10000金币");
        ((LabelNode) uiManager.getWidget("smspoint").getChild("st3")).visible = true;
        ((LabelNode) uiManager.getWidget("smspoint").getChild("st4")).visible = true;
        // The label that is shown and the text must match lastDirection, because the grant at line
        // 304 depends on it.
        if (lastDirection == 0) {
            ((LabelNode) uiManager.getWidget("smspoint").getChild("st5")).visible = true;
            ((LabelNode) uiManager.getWidget("smspoint").getChild("st6")).visible = false;
            uiManager.getWidget("smspoint").getChild("ta0").setText("您的钱不够啦！天下第一楼为您特别推出了金币兑换优惠套餐！现在您只需花费1元（1元/条，共1元，需发送1条短信，不含通信费）就能立刻获得3000金币！");
        } else {
            ((LabelNode) uiManager.getWidget("smspoint").getChild("st6")).visible = true;
            ((LabelNode) uiManager.getWidget("smspoint").getChild("st5")).visible = false;
            uiManager.getWidget("smspoint").getChild("ta0").setText("您的钱不够啦！天下第一楼为您特别推出了金币兑换优惠套餐！现在您只需花费2元（1元/条，共2元，需发送2条短信，不含通信费）就能立刻获得10000金币！");
        }

        uiManager.setWidgetVisible("smspoint", true);
        // This is SMS step 2, used for the gold packages. The message count is set only when
        // sending is confirmed, at line 262.
        battle.setSmsStep((byte) 2);
    }

    private void handleTopUp() {
        switch (battle.smsStatus) {
            case 0:
                // toggle between the 3000 and the 10000 gold package
                if (isKeyPressed(12548)) {
                    if (lastDirection == 0) {
                        lastDirection = 1;
                        ((LabelNode) uiManager.getWidget("smspoint").getChild("st6")).visible = true;
                        ((LabelNode) uiManager.getWidget("smspoint").getChild("st5")).visible = false;
                        uiManager.getWidget("smspoint").getChild("ta0").setText("您的钱不够啦！天下第一楼为您特别推出了金币兑换优惠套餐！现在您只需花费2元（1元/条，共2元，需发送2条短信，不含通信费）就能立刻获得10000金币！");
                        return;
                    } else {
                        lastDirection = 0;
                        ((LabelNode) uiManager.getWidget("smspoint").getChild("st5")).visible = true;
                        ((LabelNode) uiManager.getWidget("smspoint").getChild("st6")).visible = false;
                        uiManager.getWidget("smspoint").getChild("ta0").setText("您的钱不够啦！天下第一楼为您特别推出了金币兑换优惠套餐！现在您只需花费1元（1元/条，共1元，需发送1条短信，不含通信费）就能立刻获得3000金币！");
                    }

                    return;
                } else if (isKeyPressed(131072)) {
                    // The number of messages follows the package: 2 for 10000 gold, 1 for 3000.
                    if (lastDirection == 1) {
                        battle.updateSmsCounts(2);
                    } else {
                        battle.updateSmsCounts(1);
                    }

                    battle.smsStatus = 1;
                    return;
                } else {
                    if (isKeyPressed(262144)) {
                        uiManager.setWidgetVisible("smspoint", false);
                        changeState(previousState);
                        return;
                    }
                    break;
                }
            case 1:
            default:
                if (isKeyPressed(131072)) {
                    battle.handleSmsKey((byte) 1);
                    return;
                } else if (isKeyPressed(262144)) {
                    battle.handleSmsKey((byte) 2);
                    return;
                }

                battle.handleSmsKey((byte) 0);
                break;
            case 2:
                // not all messages sent yet: allow another try or cancel
                if (battle.smsSent < battle.smsTotal) {
                    if (isKeyPressed(131072)) {
                        battle.smsStatus = 1;
                        return;
                    } else {
                        if (isKeyPressed(262144)) {
                            GameScreen2.saveSmsData();
                            battle.smsStatus = 0;
                            return;
                        }
                    }
                } else if (isKeyPressed(393216)) {
                    // Gold is granted only once smsSent has reached smsTotal.
                    if (lastDirection == 0) {
                        Hero.addScore(3000);
                    } else {
                        Hero.addScore(10000);
                    }

                    // Gold is saved right away, so the top-up survives a restart.
                    saveGold((byte) 0);
                    uiManager.setWidgetVisible("smspoint", false);
                    battle.smsStatus = -1;
                    changeState(previousState);
                }
        }

    }

    private void showDoubleExpOffer() {
        uiManager.getWidget("smspoint").getChild("ta0").setText("对手太强？升级太慢？不要紧，神医神鹤子研发出了一颗超级经验大补丸，让您能从对手身上获取双倍经验！世间仅此一颗，特惠价2元（短信2元/条，共2元，需发送1条短信，不含通信费），速来抢购，先到先得！");
        ((LabelNode) uiManager.getWidget("smspoint").getChild("st3")).visible = false;
        ((LabelNode) uiManager.getWidget("smspoint").getChild("st4")).visible = false;
        ((LabelNode) uiManager.getWidget("smspoint").getChild("st5")).visible = false;
        ((LabelNode) uiManager.getWidget("smspoint").getChild("st6")).visible = false;
        uiManager.setWidgetVisible("smspoint", true);
        // This is SMS step 3, the double-experience offer, sending one message.
        battle.setSmsStep((byte) 3);
        battle.updateSmsCounts(1);
    }

    private void handleDoubleExp() {
        switch (battle.smsStatus) {
            case 0:
                if (isKeyPressed(131072)) {
                    battle.smsStatus = 1;
                    return;
                } else if (isKeyPressed(262144)) {
                    changeState(previousState);
                    uiManager.setWidgetVisible("smspoint", false);
                    return;
                }
                break;
            case 1:
            default:
                if (isKeyPressed(131072)) {
                    battle.handleSmsKey((byte) 1);
                    return;
                } else if (isKeyPressed(262144)) {
                    battle.handleSmsKey((byte) 2);
                    return;
                }

                battle.handleSmsKey((byte) 0);
                break;
            case 2:
                if (isKeyPressed(393216)) {
                    // The bought flag set here is the same one that blocks the shop's row 7 at
                    // line 107.
                    GameScreen2.bought = true;
                    GameScreen2.saveSmsData();
                    uiManager.setWidgetVisible("smspoint", false);
                    battle.smsStatus = -1;
                    changeState(previousState);
                }
        }

    }

    private void showBuyItemPrompt() {
        // Rows 0 to 3 cost one message each. Row 4, the full set, costs three.
        if (bossHp < 4) {
            uiManager.getWidget("smspoint").getChild("ta0").setText(getText(shopTable[bossHp][3]) + "（短信1元/条，共1元，需发送1条短信，不含通信费）");
            battle.setSmsStep((byte) 4);
            battle.updateSmsCounts(1);
        } else {
            uiManager.getWidget("smspoint").getChild("ta0").setText(getText(shopTable[bossHp][3]) + "（短信1元/条，共3元，需发送3条短信，不含通信费）");
            battle.setSmsStep((byte) 4);
            battle.updateSmsCounts(3);
        }


        ((LabelNode) uiManager.getWidget("smspoint").getChild("st3")).visible = false;
        ((LabelNode) uiManager.getWidget("smspoint").getChild("st4")).visible = false;
        ((LabelNode) uiManager.getWidget("smspoint").getChild("st5")).visible = false;
        ((LabelNode) uiManager.getWidget("smspoint").getChild("st6")).visible = false;
        uiManager.setWidgetVisible("smspoint", true);
    }

    private void handleBuyItem() {
        switch (battle.smsStatus) {
            case 0:
                if (isKeyPressed(131072)) {
                    battle.smsStatus = 1;
                    return;
                } else if (isKeyPressed(262144)) {
                    uiManager.setWidgetVisible("smspoint", false);
                    changeState(previousState);
                    return;
                }
                break;
            case 1:
            default:
                if (isKeyPressed(131072)) {
                    battle.handleSmsKey((byte) 1);
                    return;
                } else if (isKeyPressed(262144)) {
                    battle.handleSmsKey((byte) 2);
                    return;
                }

                battle.handleSmsKey((byte) 0);
                break;
            case 2:
                // This follows the same partial-send handling as the gold top-up.
                if (battle.smsSent < battle.smsTotal) {
                    if (isKeyPressed(131072)) {
                        battle.smsStatus = 1;
                        return;
                    } else {
                        if (isKeyPressed(262144)) {
                            GameScreen2.saveSmsData();
                            battle.smsStatus = 0;
                            return;
                        }
                    }
                } else if (isKeyPressed(393216)) {
                    // This mirrors the gold purchase in handleShop, including marking slot 4 for
                    // the full set. It then saves right away.
                    if (bossHp == 4) {
                        new Item(shopTable[0][1], (byte) 1);
                        new Item(shopTable[1][1], (byte) 1);
                        new Item(shopTable[2][1], (byte) 1);
                        new Item(shopTable[3][1], (byte) 1);
                        slotIds[4] = defaultIds[0];
                    } else {
                        new Item(shopTable[bossHp][1], (byte) 1);
                        slotIds[bossHp] = defaultIds[bossHp];
                    }

                    save((byte) 0);
                    uiManager.setWidgetVisible("smspoint", false);
                    battle.smsStatus = -1;
                    changeState(previousState);
                }
        }

    }

}
